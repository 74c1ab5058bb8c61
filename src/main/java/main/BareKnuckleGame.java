/*
 * Runs a full-screen game canvas as one state machine. tick is called once per frame: it applies
 * any state queued by setState, runs that state's update and drawing, then draws the two soft-key
 * labels and flushes the buffer. Settings, a between-stage snapshot and a five-entry ranking table
 * persist as one record in a record store; init reads it and saveRecords writes it. The title menu
 * has its own nested state machine in updateMenu, and the stage start and stage clear banners are
 * animated by updateTransition. All drawing goes through helpers that add offsetX and offsetY, so
 * callers work in a 240 by 240 view centred on the screen, and sprite flips go through the shared
 * imageTransform.
 */
package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.MenuScreen;

/**
 * Nearly all state lives in static fields, so public static members such as addScore,
 * onStageCleared and drawLoading can be reached without the instance while the instance drives the
 * frames.
 */
public final class BareKnuckleGame extends GameCanvas {
   /**
    * Set by hideNotify and cleared by showNotify; while it is true, tick only pauses music and
    * does no update or drawing.
    */
   private static boolean hidden = false;
   /**
    * Stays true after the canvas is shown again until the next tick resumes music, clears held
    * keys and lets an in-stage state recover, so that work runs once per return.
    */
   private static boolean hideRequested = false;
   private static final int colorWhite = rgb(255, 255, 255);
   private static final int colorBlack = rgb(0, 0, 0);
   private static final int colorRed = rgb(252, 30, 28);
   private static int screenWidth;
   private static int screenHeight;
   private static Font font;
   /**
    * Canvas graphics captured in init; every drawing helper and Animation share this one object.
    */
   private static Graphics graphics;
   /**
    * Logical view size, fixed at 240 by 240 in init; the half values are the view centre used for
    * layout.
    */
   public static int viewWidth;
   public static int viewHeight;
   public static int halfViewWidth;
   private static int halfViewHeight;
   /**
    * Screen position of the view's top-left corner, added to every coordinate by the drawing
    * helpers; clamped at zero when the screen is smaller than the view.
    */
   private static int offsetX;
   private static int offsetY;
   private static int fpsFrames;
   private static long fpsTimestamp;
   /**
    * Countdown in ticks before changed settings are written; set to 8 or 5 when a setting changes,
    * and saveRecords runs when it reaches zero.
    */
   private static int shakeTimer;
   /**
    * Shared image loaded once as status_all; menu labels, cursors, digits and panel tiles are all
    * regions cut from it.
    */
   public static Image spriteSheet;
   private static Image titleImage;
   /**
    * Indexes into the soft-key label table: slot 0 is drawn at the bottom-left corner and slot 1
    * at the bottom-right at the end of each frame.
    */
   private static int[] textIndexes = new int[2];
   /**
    * Volume for each sound level: index 0 gives 0 and levels 1 to 3 give 50, 75 and 100.
    */
   private static final int[] difficultyScales = new int[]{0, 50, 75, 100};
   /**
    * Current top-level state, changed only at the start of tick from nextState, so a state always
    * runs for a whole frame.
    */
   public static int state;
   /**
    * State queued for the next tick, or -1 when nothing is pending.
    */
   public static int nextState;
   /**
    * Round chosen on the level-select row, kept between 1 and maxLevel.
    */
   private static int selectedLevel = 1;
   /**
    * Round being played, 1 to 3; clearing round 3 counts as a win.
    */
   private static int playerRound;
   private static int playerMode;
   private static int playerFlag;
   /**
    * True when the run was started from level select; such runs return to the menu after one stage
    * and are not ranked on game over.
    */
   private static boolean continueFlag;
   public static int[] playerTypes = new int[2];
   public static int[] playerRanks = new int[2];
   public static int[] lives = new int[2];
   public static int[] specials = new int[2];
   public static int[] scores = new int[2];
   /**
    * Index 0 to 3 into difficultyScales.
    */
   private static int soundLevel;
   /**
    * Bit 0 is the vibration toggle, flipped from the options screen and from the pause menu.
    */
   public static int options;
   /**
    * 0 to 2, set on the options screen and copied into playerMode when a new run starts.
    */
   private static int difficulty;
   /**
    * Highest round unlocked for level select; while it is 1 the level-select row shows no round
    * number and cannot be chosen.
    */
   private static int maxLevel;
   private static int highScore;
   private static int wins;
   /**
    * Snapshot of a run between stages, written after rounds 1 and 2 and restored by game state 11;
    * savedRound is the next round to play, and any value above 0 makes the menu ask whether to
    * resume.
    */
   private static int savedPlayerType;
   private static int savedMode;
   private static int savedRound;
   private static int savedType;
   private static int savedLives;
   private static int savedState;
   private static int savedScore;
   /**
    * Two ranking tables of five entries each, sorted high to low; only table 0 is filled or drawn
    * here. Types and flags run parallel to the scores and are saved with them.
    */
   private static int[][] rankScores = new int[2][5];
   private static byte[][] rankTypes = new byte[2][5];
   private static byte[][] rankFlags = new byte[2][5];
   /**
    * Value passed to Game.startStage for each round, indexed by playerRound 1 to 3; round 2 passes
    * 6.
    */
   private byte[] animFrames = new byte[]{0, 1, 6, 7};
   private MenuScreen menu;
   /**
    * Counts drawLoading calls to animate the trailing dots.
    */
   private static int loadingTicks;
   /**
    * True only while a stage or resources load, so drawLoading draws nothing at other times.
    */
   private static boolean loading;
   private static int colorAccent = rgb(80, 80, 190);
   private static int colorLight = rgb(220, 220, 240);
   /**
    * Banner offsets for updateTransition, kept with 12 fractional bits: each is shifted right by
    * 12 before drawing, so 1310720 means 320 pixels.
    */
   private static int transformX1;
   private static int transformX2;
   private static int transformX3;
   private static int transformY1;
   private static int transformY2;
   private static int transformY3;
   /**
    * Step of the banner sequence in updateTransition; transitionTimer counts ticks within the
    * current step.
    */
   private static int transitionState;
   private static int transitionTimer;
   /**
    * State that the loader state 23 switches to after its work.
    */
   private static int pendingState;
   /**
    * Menu sub-state and its queued successor, applied at the start of updateMenu the same way tick
    * applies nextState; menuReturnState is the game state started after the selection flash.
    */
   private static int menuState;
   private static int menuNextState;
   private static int menuReturnState;
   /**
    * General frame counter for the menu: it flashes the chosen row while counting down in
    * sub-state 10, times the ranking screen and blinks the title prompt.
    */
   private static int blinkCounter;
   /**
    * Frames spent on the press-start screen without input; past 192 the menu switches to the
    * ranking screen.
    */
   private static int idleTimer;
   private static int menuSelection;
   /**
    * First visible row of the main list; rows are 16 pixels apart and move up by this many rows.
    */
   private static int scrollOffset;
   /**
    * Selects which layout tick draws in state 6; updateMenu sets it every frame before drawing.
    */
   private static int menuDisplayType;
   /**
    * Records which row was chosen so the draw code knows which one to flash: 1 and 2 on the main
    * list, 5 and 6 on the resume screen.
    */
   private static int selectionOrigin;
   /**
    * When true, the ranking screen leaves on its own after 256 frames.
    */
   public static boolean menuBlocked;
   /**
    * True after a game over; the menu then opens on the ranking screen and goes back to the title
    * afterwards.
    */
   public static boolean continueGame;
   /**
    * Makes the next menu entry open straight on the main list at the level-select row.
    */
   private static boolean resumeFlag;
   private static boolean resetFlag;
   private static int subSelection;
   private static int pageIndex;
   private static int confirmIndex;
   private static int scrollIndex;
   /**
    * Number of credit lines that fit the panel; drawPanelText recomputes it from the font and the
    * credits scroll limit uses the value from the previous frame.
    */
   private static int visibleLines = 10;
   /**
    * Step of the state 19 sequence and its tick counter.
    */
   private static int phase;
   private static int phaseTicks;
   /**
    * Maps a saved rank type to the sprite variant passed to Game.drawRankEntry; stored types index
    * this eight-entry table.
    */
   private static byte[] spriteTypes = new byte[]{0, 1, 1, 1, 1, 1, 2, 3};
   /**
    * Source corners of the 8 by 8 panel tiles in the sprite sheet, used by drawPanel with indexes
    * 1 to 9; entry 0 is zero padding.
    */
   private static final short[][] spriteCoords;
   private static int jitterCounter;
   /**
    * Pause-menu page (0 list, 1 quit confirm, 2 tutorial pages) and the cursor within it.
    */
   private static int subState;
   private static int subIndex;
   /**
    * State to go back to when the pause menu resumes, captured by setState(21).
    */
   private static int returnState;
   /**
    * Step of the pre-fight dialogue in updateIntro; introSelection is the highlighted answer and
    * introTicks delays input on the answer box.
    */
   private static int introStep;
   private static int introSelection;
   private static int introTicks;
   /**
    * Transform passed to drawRegion by drawSprite and drawImage. It is shared, so code that
    * changes it must set it back to mapTransform(0) afterwards or later sprites draw flipped.
    */
   private static int imageTransform;

   static {
      Font.getFont(0, 0, 16);
      // System face, plain style, small size; the only font used for text on this canvas.
      font = Font.getFont(0, 0, 8);
      // alternate tile coordinates, never used
      short[][] frameCoords = {new short[2], {192, 159}, {200, 159}, {208, 159}, {216, 151}, {224, 151}, {232, 151}, {192, 151}, {200, 151}, {208, 151}};
      spriteCoords = new short[][]{new short[2], {140, 48}, {148, 48}, {156, 48}, {140, 56}, {148, 56}, {156, 56}, {140, 40}, {148, 40}, {156, 40}};
   }

   /**
    * Returns the stored record, or null when there is nothing usable. A missing store is created
    * with an empty record, which as the first record in a new store gets id 1, so the later
    * setRecord(1) in saveRecords finds it. Any other error is printed and also yields null, which
    * makes init write the defaults.
    */
   private static byte[] loadSaveData() {
      byte[] data = null;

      try {
         RecordStore store = RecordStore.openRecordStore("BareKunckle", false);
         // A record added with no data reads back as null, so a store that exists but was never
         // saved also returns null here.
         data = store.getRecord(1);
         store.closeRecordStore();
      } catch (RecordStoreNotFoundException notFound) {
         try {
            RecordStore store = RecordStore.openRecordStore("BareKunckle", true);
            store.addRecord((byte[])null, 0, 0);
            store.closeRecordStore();
         } catch (Exception createError) {
            createError.printStackTrace();
            return null;
         }
      } catch (Exception readError) {
         readError.printStackTrace();
      }

      return data;
   }

   /**
    * Writes every persistent field as one record: 13 ints of settings and snapshot, then the 10
    * rank scores as ints, then 10 type bytes and 10 flag bytes, 112 bytes in all. The order must
    * match the reading loops in init exactly. Errors are printed and the stored record is then
    * left as it was.
    */
   private static void saveRecords() {
      try {
         ByteArrayOutputStream buffer = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(buffer);
         out.writeInt(soundLevel);
         out.writeInt(options);
         out.writeInt(difficulty);
         out.writeInt(maxLevel);
         out.writeInt(highScore);
         out.writeInt(wins);
         out.writeInt(savedPlayerType);
         out.writeInt(savedMode);
         out.writeInt(savedRound);
         out.writeInt(savedType);
         out.writeInt(savedLives);
         out.writeInt(savedState);
         out.writeInt(savedScore);

         for(int row = 0; row < rankScores.length; ++row) {
            for(int col = 0; col < rankScores[row].length; ++col) {
               out.writeInt(rankScores[row][col]);
            }
         }

         for(int row = 0; row < rankTypes.length; ++row) {
            for(int col = 0; col < rankTypes[row].length; ++col) {
               out.writeByte(rankTypes[row][col]);
            }
         }

         for(int row = 0; row < rankFlags.length; ++row) {
            for(int col = 0; col < rankFlags[row].length; ++col) {
               out.writeByte(rankFlags[row][col]);
            }
         }

         byte[] bytes = buffer.toByteArray();
         out.close();
         byte[] record = bytes;
         if (bytes != null) {
            try {
               // Opens without creating, so it relies on loadSaveData having made the store; if
               // the store is missing, setRecord is never reached and nothing is saved.
               RecordStore store = RecordStore.openRecordStore("BareKunckle", false);
               store.setRecord(1, record, 0, record.length);
               store.closeRecordStore();
            } catch (Exception storeError) {
               storeError.printStackTrace();
            }

         }
      } catch (Exception writeError) {
         writeError.printStackTrace();
      }
   }

   /**
    * Raises highScore on every call, but only a kind of 1 enters ranking table 0; any other kind
    * returns after the high score check. The new score goes in ahead of the first entry strictly
    * lower than it and the bottom entry drops off; a tie stays below the existing entry and a
    * score not above the fifth is ignored. For example, 6000 into 10000, 8000, 5000, 3000, 1000
    * gives 10000, 8000, 6000, 5000, 3000. The table is saved at once.
    */
   private static void addRankEntry(int score, byte kind, byte type, byte flag) {
      if (highScore < score) {
         highScore = score;
      }

      int table = -1;
      if (kind == 1) {
         table = 0;
      }

      if (table < 0) {
         return;
      }

      int pending = score;
      int[] newScores = new int[5];
      byte[] newTypes = new byte[5];
      byte[] newFlags = new byte[5];
      int source = 0;

      for(int slot = 0; slot < newScores.length; ++slot) {
         if (rankScores[0][source] < pending) {
            newScores[slot] = pending;
            newTypes[slot] = type;
            newFlags[slot] = flag;
            // Zeroing pending stops a second insert; from here source lags slot by one, which
            // pushes every later entry down a place.
            pending = 0;
         } else {
            newScores[slot] = rankScores[0][source];
            newTypes[slot] = rankTypes[0][source];
            newFlags[slot] = rankFlags[0][source];
            ++source;
         }
      }

      // Fresh arrays replace the rows, so no entry is overwritten while it is still being read.
      rankScores[0] = newScores;
      rankTypes[0] = newTypes;
      rankFlags[0] = newFlags;
      saveRecords();
   }

   /**
    * Drops the title image so it can be reclaimed; state 6 loads it again on entry when it is
    * null.
    */
   public static void clearTitleImage() {
      if (titleImage != null) {
         titleImage = null;
      }

   }

   /**
    * Full-screen canvas; false leaves key events flowing to keyPressed and keyReleased.
    */
   public BareKnuckleGame() {
      super(false);
      this.setFullScreenMode(true);
   }

   /**
    * Must run before the first tick: captures screen size and graphics, loads the sprite sheet
    * once, sets every setting and ranking to defaults, then overlays saved values if a record can
    * be read, or writes the defaults when none exists. The view is then centred: on a 320 by 240
    * screen offsetX is 40 and offsetY is 0, and a screen narrower than 240 gets offset 0 so the
    * view starts at the left edge. Errors are printed, not thrown.
    */
   public final void init() {
      try {
         hidden = false;
         System.gc();
         // State 0 sets up input and the sound prompt on the first tick, then moves to state 2.
         state = 0;
         nextState = -1;
         fpsFrames = 0;
         fpsTimestamp = Game.now();
         shakeTimer = 0;
         screenWidth = this.getWidth();
         screenHeight = this.getHeight();
         graphics = this.getGraphics();
         Animation.setGraphics(graphics);
         // Loaded only once, so init can run again without reloading the sheet.
         if (spriteSheet == null) {
            spriteSheet = ImageMath.loadImage("status_all");
         }

         // Default volume index 2 plays at 75.
         soundLevel = 2;
         MusicPlayer.setVolume(difficultyScales[soundLevel]);
         options = 3;
         difficulty = 1;
         maxLevel = 1;
         wins = 0;
         savedRound = 0;
         savedMode = 0;
         savedPlayerType = 3;
         savedType = 1;
         savedLives = 2;
         savedState = 1;
         savedScore = 0;
         highScore = 10000;

         // Default ranking: five entries from 10000 down to 1000, each with type 1 and flag 1.
         for(int row = 0; row < rankScores.length; ++row) {
            rankScores[row] = new int[]{10000, 8000, 5000, 3000, 1000};

            for(int col = 0; col < rankScores[row].length; ++col) {
               rankTypes[row][col] = 1;
               rankFlags[row][col] = 1;
            }
         }

         playerRound = 1;
         selectedLevel = 1;
         playerMode = 0;
         playerFlag = 0;
         this.setTextIndexes(0, 0);
         byte[] data = loadSaveData();
         if (data == null) {
            saveRecords();
         } else {
            // Values are read into temporaries and assigned only after every read succeeds, so a
            // short or damaged record throws before any default is replaced.
            try {
               ByteArrayInputStream buffer = new ByteArrayInputStream(data);
               DataInputStream in = new DataInputStream(buffer);
               int[] values = new int[13];
               int[][] loadedScores = new int[2][5];
               byte[][] loadedTypes = new byte[2][5];
               byte[][] loadedFlags = new byte[2][5];

               for(int index = 0; index < values.length; ++index) {
                  values[index] = in.readInt();
               }

               for(int row = 0; row < loadedScores.length; ++row) {
                  for(int col = 0; col < loadedScores[row].length; ++col) {
                     loadedScores[row][col] = in.readInt();
                  }
               }

               for(int row = 0; row < loadedTypes.length; ++row) {
                  for(int col = 0; col < loadedTypes[row].length; ++col) {
                     loadedTypes[row][col] = in.readByte();
                  }
               }

               for(int row = 0; row < loadedFlags.length; ++row) {
                  for(int col = 0; col < loadedFlags[row].length; ++col) {
                     loadedFlags[row][col] = in.readByte();
                  }
               }

               soundLevel = values[0];
               options = values[1];
               difficulty = values[2];
               maxLevel = values[3];
               highScore = values[4];
               wins = values[5];
               savedPlayerType = values[6];
               savedMode = values[7];
               savedRound = values[8];
               savedType = values[9];
               savedLives = values[10];
               savedState = values[11];
               savedScore = values[12];
               rankScores = loadedScores;
               rankTypes = loadedTypes;
               rankFlags = loadedFlags;
               in.close();
            } catch (Exception loadError) {
               loadError.printStackTrace();
            }
         }

         viewWidth = 240;
         viewHeight = 240;
         halfViewWidth = viewWidth / 2;
         halfViewHeight = viewHeight / 2;
         offsetX = screenWidth / 2 - halfViewWidth;
         offsetY = screenHeight / 2 - halfViewHeight;
         if (offsetX < 0) {
            offsetX = 0;
         }

         if (offsetY < 0) {
            offsetY = 0;
         }

         KeyInput.reset();
         // Clears the whole screen once so the first frame does not show stale content outside the
         // view.
         drawBackground();
      } catch (Exception initError) {
         initError.printStackTrace();
      }

   }

   /**
    * Rewinds the banner sequence so the stage-clear banner starts at its first step, then queues
    * state 15, which plays it and adds the bonuses.
    */
   public static void onStageCleared() {
      updateTransition((Graphics)null, true, false);
      setState(15);
   }

   /**
    * Resets the transform and clips to the whole screen by passing minus the offsets, which the
    * helpers add back, then fills it black.
    */
   public static void drawBackground() {
      imageTransform = mapTransform(0);
      setClip(graphics, -offsetX, -offsetY, screenWidth, screenHeight);
      graphics.setColor(colorBlack);
      fillArea(graphics, -offsetX, -offsetY, screenWidth, screenHeight);
   }

   /**
    * Only queues the change; tick applies it at the start of the next frame. Entering the pause
    * state 21 records the current state so resuming can return to it.
    */
   public static void setState(int newState) {
      if (newState == 21) {
         returnState = state;
      }

      nextState = newState;
   }

   /**
    * Runs one frame. While hidden it only pauses music. Otherwise it clears the screen, samples
    * keys, applies any queued state and sets entered for that state's first frame, runs the state,
    * then draws the soft-key labels, flushes the buffer and updates music. An exception is printed
    * and ends the frame, and the next tick runs normally.
    */
   public final void tick() {
      if (hidden) {
         MusicPlayer.pause();
      } else {
         if (hideRequested) {
            MusicPlayer.resume();
            KeyInput.clearAll();
            // States 13 to 19 are the in-stage states, so only those ask Game to recover after the
            // interruption.
            if (state >= 13 && state <= 19) {
               Game.onResume();
            }

            hideRequested = false;
         }

         drawBackground();

         try {
            KeyInput.advanceFrame();
            KeyInput.update();
            boolean entered = false;
            // entered lets a state run its set-up only on its first frame.
            if (nextState != -1) {
               state = nextState;
               nextState = -1;
               entered = true;
            }

            switch(state) {
            case 0:
               KeyInput.init();
               loading = false;
               // Writing here also fills the empty record that loadSaveData creates for a new
               // store.
               saveRecords();
               if (this.menu == null) {
                  this.menu = new MenuScreen();
               }

               setState(2);
               break;
            case 2: {
               // The accept mask includes the soft-key bit from key code -6 and the bit from '5'
               // or -5; 262144 is the bit from key code -7.
               if (KeyInput.isJustPressed(196640)) {
                  MenuScreen.accept();
               } else if (KeyInput.isJustPressed(262144)) {
                  MenuScreen.decline();
               }

               // 1 turns sound on at level 2 if it was muted, 2 mutes, 3 moves on to the title
               // menu through the loader state 23.
               int choice = MenuScreen.pollResult();
               if (choice == 1) {
                  if (soundLevel == 0) {
                     soundLevel = 2;
                  }

                  MusicPlayer.setVolume(difficultyScales[soundLevel]);
               } else if (choice == 2) {
                  soundLevel = 0;
                  MusicPlayer.setVolume(difficultyScales[soundLevel]);
               } else if (choice == 3) {
                  pendingState = 6;
                  setState(23);
               }

               // MenuScreen is given the full screen size rather than the view size.
               MenuScreen.draw(graphics, screenWidth, screenHeight);
               break;
            }
            case 3:
               if (KeyInput.isJustPressed(196640)) {
                  MenuScreen.accept();
               } else if (KeyInput.isJustPressed(262144)) {
                  MenuScreen.decline();
               }

               // Exit state: asks Main to stop on every frame it runs.
               Main.requestStop();
               break;
            case 4:
               // StageController starts fresh on the first frame after round 3 is won.
               if (entered) {
                  StageController.resetState();
               }

               // The sound key works here too; the right label shows index 17.
               this.updateSoundLevel();
               setTextIndex(1, 17);
               StageController.update();
               StageController.render(graphics);
               break;
            case 6: {
               if (entered) {
                  menuState = 0;
                  menuNextState = -1;
                  menuReturnState = -1;
                  menuSelection = 0;
                  idleTimer = 0;
                  menuDisplayType = 0;
                  menuBlocked = false;
                  if (titleImage == null) {
                     titleImage = ImageMath.loadImage("bk_title");
                  }

                  KeyInput.clearAll();
                  MusicPlayer.play(0, true);
               }

               // Menu logic runs before drawing, so the layout chosen this frame is the one drawn.
               this.updateMenu();
               boolean showFirst = true;
               boolean showSecond = true;
               int cursorOffset = 0;
               // Clips to the view and clears it before the chosen layout is drawn.
               setClip(graphics, 0, 0, viewWidth, viewHeight);
               graphics.setColor(colorBlack);
               fillArea(graphics, 0, 0, screenWidth, screenHeight);
               switch(menuDisplayType) {
               case 2: {
                  if (titleImage != null) {
                     drawImage(graphics, titleImage, halfViewWidth - 134, 30);
                  }

                  Game.drawScore(graphics, halfViewWidth + 32, 5, highScore);
                  if (menuState == 10) {
                     if (selectionOrigin == 1) {
                        showFirst = (blinkCounter & 2) == 0;
                     } else if (selectionOrigin == 2) {
                        showSecond = (blinkCounter & 2) == 0;
                     }
                  }

                  // Keeps the selected row visible: scroll up so the row above it shows, and down
                  // so it sits at most four rows below the top. For example, selecting row 5 from
                  // offset 0 gives offset 1, and the cursor y becomes 151 + 64 = 215.
                  if (menuSelection < scrollOffset) {
                     scrollOffset = menuSelection;
                  } else if (menuSelection - 1 < scrollOffset && scrollOffset > 0) {
                     scrollOffset = menuSelection - 1;
                  }

                  if (menuSelection - 4 > scrollOffset) {
                     scrollOffset = menuSelection - 4;
                  } else if (menuSelection - 3 > scrollOffset && scrollOffset < 1) {
                     scrollOffset = menuSelection - 3;
                  }

                  // Each row is drawn only while it is still on screen after shifting up
                  // scrollOffset rows of 16 pixels.
                  if (showFirst && scrollOffset < 1) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 27, 150, 80, 191, 26, 13);
                     drawSprite(graphics, spriteSheet, halfViewWidth, 150, 80, 204, 26, 13);
                  }

                  if (showSecond && scrollOffset < 2) {
                     // With a second round unlocked, the row shows the chosen round as a 9-pixel
                     // digit from the strip at source x 9 + digit * 9.
                     if (maxLevel > 1) {
                        drawSprite(graphics, spriteSheet, halfViewWidth - 27, 166 - (scrollOffset << 4), 40, 191, 26, 13);
                        drawSprite(graphics, spriteSheet, halfViewWidth, 166 - (scrollOffset << 4), 80, 178, 26, 13);
                        drawSprite(graphics, spriteSheet, halfViewWidth + 27, 166 - (scrollOffset << 4) + 2, 9 + selectedLevel % 10 * 9, 9, 9, 9);
                     } else {
                        drawSprite(graphics, spriteSheet, halfViewWidth - 27, 166 - (scrollOffset << 4), 0, 230, 26, 13);
                        drawSprite(graphics, spriteSheet, halfViewWidth, 166 - (scrollOffset << 4), 40, 230, 26, 13);
                     }
                  }

                  if (scrollOffset < 4) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 19, 182 - (scrollOffset << 4), 0, 243, 39, 13);
                  }

                  if (scrollOffset < 5) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 13, 198 - (scrollOffset << 4), 0, 139, 26, 13);
                  }

                  if (scrollOffset < 6) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 13, 214 - (scrollOffset << 4), 0, 191, 26, 13);
                  }

                  if (scrollOffset < 7 && scrollOffset > 0) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 13, 230 - (scrollOffset << 4), 120, 230, 26, 13);
                  }

                  // Cursor row follows the selection relative to the scroll, 16 pixels per row.
                  int cursorY = 151 + (menuSelection - scrollOffset << 4);
                  switch(menuSelection) {
                  case -20:
                  case 0:
                     cursorOffset = 52;
                     break;
                  case 1:
                     cursorOffset = 52;
                     break;
                  case 2:
                     cursorOffset = 41;
                     break;
                  case 3:
                  case 4:
                  case 5:
                     cursorOffset = 38;
                     break;
                  default:
                     break;
                  }

                  // On the level-select row, arrows on both sides show that left and right change
                  // the round; they blink while the list is active and flash with the row once it
                  // is chosen.
                  if (menuSelection == 1 && maxLevel > 1) {
                     boolean cursorVisible;
                     if (menuState == 2) {
                        cursorVisible = Main.frameCount % 12 < 8;
                     } else {
                        cursorVisible = showSecond;
                     }

                     if (cursorVisible) {
                        drawCursor(graphics, halfViewWidth - 64 - 4, cursorY, false);
                        drawCursor(graphics, halfViewWidth + 64 - 4, cursorY, true);
                     }
                  } else {
                     drawCursor(graphics, halfViewWidth - cursorOffset, cursorY, true);
                  }
                  break;
               }
               case 3: {
                  drawSprite(graphics, spriteSheet, halfViewWidth - 13, 55, 0, 139, 26, 13);
                  drawSprite(graphics, spriteSheet, halfViewWidth - 36, 77, 0, 152, 26, 13);
                  // Three difficulty labels; values above 1 use the narrower 13-pixel label.
                  if (difficulty == 0) {
                     drawSprite(graphics, spriteSheet, halfViewWidth + 10, 77, 40, 152, 26, 13);
                  } else if (difficulty == 1) {
                     drawSprite(graphics, spriteSheet, halfViewWidth + 10, 77, 80, 139, 26, 13);
                  } else {
                     drawSprite(graphics, spriteSheet, halfViewWidth + 17, 77, 120, 139, 13, 13);
                  }

                  drawSprite(graphics, spriteSheet, halfViewWidth - 36, 102, 80, 152, 26, 13);
                  if ((options & 1) == 0) {
                     drawSprite(graphics, spriteSheet, halfViewWidth + 17, 102, 80, 165, 13, 13);
                  } else {
                     drawSprite(graphics, spriteSheet, halfViewWidth + 17, 102, 40, 178, 13, 13);
                  }

                  int cursorX;
                  int cursorY;
                  switch(subSelection) {
                  case 0:
                     cursorX = 70;
                     cursorY = 77;
                     break;
                  case 1:
                     cursorX = 70;
                     cursorY = 102;
                     break;
                  case 2:
                     cursorX = 32;
                     cursorY = 127;
                     break;
                  case 3:
                     cursorX = 32;
                     cursorY = 152;
                     break;
                  default:
                     cursorX = 32;
                     cursorY = 177;
                  }

                  // Rows 0 and 1 take left and right, so they get arrows on both sides.
                  if (subSelection < 2) {
                     if (Main.frameCount % 12 < 10) {
                        drawCursor(graphics, halfViewWidth - cursorX, cursorY, false);
                        drawCursor(graphics, halfViewWidth + 60, cursorY, true);
                     }
                  } else {
                     drawCursor(graphics, halfViewWidth - cursorX, cursorY, true);
                  }
                  break;
               }
               case 4:
                  drawPanel(graphics, halfViewWidth, halfViewHeight, 29, 29);
                  drawStoryText(graphics, halfViewWidth, halfViewHeight, pageIndex);
                  break;
               case 5: {
                  if (titleImage != null) {
                     drawImage(graphics, titleImage, halfViewWidth - 134, 30);
                  }

                  Game.drawScore(graphics, halfViewWidth + 32, 5, highScore);
                  if (menuState == 10) {
                     if (selectionOrigin == 5) {
                        showFirst = (blinkCounter & 2) == 0;
                     } else if (selectionOrigin == 6) {
                        showSecond = (blinkCounter & 2) == 0;
                     }
                  }

                  if (showFirst) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 20, 155, 80, 217, 13, 13);
                     drawSprite(graphics, spriteSheet, halfViewWidth - 7, 155, 80, 191, 26, 13);
                  }

                  if (showSecond) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 13, 171, 120, 217, 26, 13);
                  }

                  // The resume row also shows the saved round, with an extra label when the saved
                  // player kind is 1.
                  if (menuSelection == 1) {
                     String suffix = "";
                     int kind = Game.playerKind(savedType);
                     if (kind == 1) {
                        suffix = GameTextResources.uiLabels[1];
                     }

                     String text = GameTextResources.uiLabels[3] + savedRound + GameTextResources.uiLabels[4] + suffix + GameTextResources.uiLabels[5];
                     graphics.setFont(font);
                     graphics.setColor(rgb(190, 190, 230));
                     drawText(graphics, text, halfViewWidth, 190, 17);
                  }

                  // Rows are 16 pixels apart from y 155.
                  drawCursor(graphics, halfViewWidth - 46, 155 + (menuSelection << 4), true);
                  break;
               }
               case 6:
                  drawHighScores(graphics, halfViewWidth, halfViewHeight, 0);
                  break;
               case 7:
                  drawPanel(graphics, halfViewWidth, halfViewHeight, 29, 29);
                  drawPanelText(graphics, halfViewWidth, halfViewHeight, scrollIndex);
                  break;
               case 8:
                  drawPanel(graphics, halfViewWidth, halfViewHeight, 26, 14);
                  graphics.setFont(font);
                  graphics.setColor(colorWhite);
                  drawText(graphics, GameTextResources.uiLabels[6], halfViewWidth, halfViewHeight - 40 - 3, 17);
                  drawText(graphics, GameTextResources.uiLabels[7], halfViewWidth, halfViewHeight - 20 - 3, 17);
                  drawText(graphics, GameTextResources.uiLabels[8], halfViewWidth, halfViewHeight + 20 - 10 - 3, 17);
                  drawText(graphics, GameTextResources.uiLabels[9], halfViewWidth, halfViewHeight + 40 - 10 - 3, 17);
                  // Cursor rows are 20 pixels apart; confirmIndex 0 is the upper choice.
                  drawCursor(graphics, halfViewWidth - 52 + 16 + 4, halfViewHeight + 20 - 5 + confirmIndex * 20 - 3, true);
                  break;
               default:
                  // title screen
                  if (titleImage != null) {
                     drawImage(graphics, titleImage, halfViewWidth - 134, 30);
                  }

                  drawSprite(graphics, spriteSheet, halfViewWidth - 22, 205, 63, 245, 45, 10);
                  // The prompt shows for 14 frames of every 16.
                  ++blinkCounter;
                  if (blinkCounter % 16 < 14) {
                     drawSprite(graphics, spriteSheet, halfViewWidth - 7 - 26, 166, 0, 217, 13, 13);
                     drawSprite(graphics, spriteSheet, halfViewWidth - 7 - 13, 166, 40, 217, 13, 13);
                     drawSprite(graphics, spriteSheet, halfViewWidth - 7, 166, 120, 204, 26, 13);
                     drawSprite(graphics, spriteSheet, halfViewWidth - 7 + 26, 166, 40, 243, 13, 13);
                  }
                  break;
               }
               break;
            }
            case 10:
            case 11: {
               // A new run (state 10) starts with 2 lives and score 0 at round 1, or at the
               // selected round when started from level select; state 11 restores the snapshot
               // saved after the last cleared round. Both fall through into 12 and load the stage
               // in the same tick.
               this.setTextIndexes(0, 0);
               if (state == 10) {
                  playerRanks[0] = 3;
                  playerTypes[0] = 1;
                  playerMode = difficulty;
                  if (continueFlag) {
                     playerRound = selectedLevel;
                  } else {
                     playerRound = 1;
                  }

                  lives[0] = 2;
                  // Difficulty 0 starts with 2 specials, the others with 1.
                  specials[0] = playerMode == 0 ? 2 : 1;
                  scores[0] = 0;
               } else {
                  playerRanks[0] = savedPlayerType;
                  playerMode = savedMode;
                  playerRound = savedRound;
                  playerTypes[0] = savedType;
                  lives[0] = savedLives;
                  specials[0] = savedState;
                  scores[0] = savedScore;
               }
            }
            // Loads the stage with the loading screen active, then rewinds the banner and starts
            // gameplay in state 13.
            case 12:
               loading = true;
               // playerRound must be 1 to 3 here; round 1 passes animFrames[1], which is 1.
               Game.startStage(animFrames[playerRound], playerMode, true, 0);
               loading = false;
               drawBackground();
               updateTransition((Graphics)null, true, true);
               setState(13);
               break;
            // In 13 the stage-start banner is drawn over play until updateTransition returns -1;
            // 14 is normal play, where the -6 soft-key bit pauses.
            case 13:
            case 14:
               Game.step();
               Game.updateView();
               Game.handleInput();
               Game.updateLogic();
               Game.render(graphics);
               Game.drawHud();
               if (state == 13 && updateTransition(graphics, false, true) < 0) {
                  setState(14);
               }

               if (state == 13) {
                  this.setTextIndexes(0, 0);
               } else {
                  setTextIndex(0, 7);
                  if (KeyInput.isJustPressed(131072)) {
                     setState(21);
                  } else {
                     setTextIndex(1, 15);
                  }
               }
               break;
            // Stage clear: the world keeps animating under the banner while the bonuses are added,
            // and state 20 follows once the banner finishes.
            case 15:
               this.setTextIndexes(0, 0);
               Game.phase = 3;
               Game.step();
               Game.updateView();
               Game.render(graphics);
               if (updateTransition(graphics, false, false) < 0) {
                  setState(20);
               } else {
                  Game.drawHud();
               }
               break;
            // Pre-fight dialogue drawn over the running stage; updateIntro picks the next state.
            case 17:
               if (entered) {
                  KeyInput.clearAll();
               }

               this.setTextIndexes(0, 0);
               Game.step();
               Game.updateView();
               Game.render(graphics);
               Game.drawHud();
               updateIntro();
               break;
            case 18:
               if (entered) {
                  Game.startEnding();
               }

               this.setTextIndexes(0, 0);
               Game.step();
               Game.applyMask(1536);
               Game.updateView();
               Game.render(graphics);
               Game.drawHud();
               Game.updateEnding();
               Game.drawEnding(graphics, Game.viewWidth / 2);
               break;
            // Phase 0 records the score and starts the jingle, phase 1 waits for an action key or
            // 50 ticks, phase 2 ends the stage and sends the menu to the ranking screen.
            case 19:
               if (entered) {
                  phase = 0;
               }

               this.setTextIndexes(0, 0);
               Game.step();
               Game.applyMask(1536);
               Game.updateView();
               Game.render(graphics);
               drawSprite(graphics, spriteSheet, Game.viewWidth / 2 - 34, 102, 0, 204, 68, 13);
               Game.drawHud();
               switch(phase) {
               case 0:
                  if (!continueFlag) {
                     // Level-select runs are not ranked.
                     addRankEntry(scores[0], (byte)Game.playerKind(playerTypes[0]), (byte)Game.lane, (byte)Game.difficulty);
                  }

                  MusicPlayer.play(11, false);
                  phaseTicks = 0;
                  ++phase;
                  break;
               case 1:
                  if (KeyInput.isActionLatched(66913) || ++phaseTicks > 50) {
                     ++phase;
                  }
                  break;
               case 2:
                  Game.endStage();
                  // With both flags set, the menu opens on the ranking screen and leaves it on its
                  // own.
                  continueGame = true;
                  menuBlocked = true;
                  setState(6);
                  break;
               default:
                  break;
               }
               break;
            // Runs after the stage-clear banner and decides what follows the stage that just
            // ended.
            case 20:
               this.setTextIndexes(0, 0);
               Game.phase = 2;
               Game.step();
               Game.updateView();
               Game.render(graphics);
               drawBackground();
               Game.endStage();
               // A level-select run goes back to the main list at the level-select row.
               if (continueFlag) {
                  continueGame = false;
                  resumeFlag = true;
                  setState(6);
               } else if (playerRound > 0 && playerRound < 3) {
                  if (maxLevel < playerRound) {
                     maxLevel = playerRound;
                     saveRecords();
                  }

                  ++playerRound;
                  savedPlayerType = playerRanks[0];
                  savedMode = Game.difficulty;
                  savedRound = playerRound;
                  savedType = playerTypes[0];
                  savedLives = lives[0];
                  savedState = specials[0];
                  savedScore = scores[0];
                  saveRecords();
                  setState(12);
               } else if (playerRound == 3) {
                  if (maxLevel < 3) {
                     maxLevel = 3;
                  }

                  ++wins;
                  addRankEntry(scores[0], (byte)Game.playerKind(playerTypes[0]), (byte)Game.lane, (byte)Game.difficulty);
                  saveRecords();
                  setState(4);
               } else {
                  continueGame = false;
                  setState(6);
               }
               break;
            case 21:
               // pause menu
               if (entered) {
                  subState = 0;
                  subIndex = 0;
                  // Music stops on entry; choosing resume starts track 6.
                  MusicPlayer.stop();
                  Actor.playSound(14);
               }

               this.updateSoundLevel();
               // Within the pause menu the -7 soft-key bit toggles vibration and the -6 bit cycles
               // sound through updateSoundLevel; both schedule a save 8 ticks later.
               if (KeyInput.isJustPressed(262144)) {
                  if ((options & 1) == 0) {
                     options |= 1;
                     Main.vibrateLong();
                  } else {
                     options &= -2;
                  }

                  shakeTimer = 8;
               }

               // The right label shows one of two texts depending on the vibration bit.
               setTextIndex(1, 18 + ((options & 1) > 0 ? 0 : 1));
               switch(subState) {
               // Main pause list of three rows that wrap: resume, quit and tutorial pages.
               case 0:
                  if (KeyInput.isJustPressed(8192)) {
                     Actor.playSound(12);
                     --subIndex;
                     if (subIndex < 0) {
                        subIndex = 2;
                     }
                  } else if (KeyInput.isJustPressed(32768)) {
                     Actor.playSound(12);
                     ++subIndex;
                     if (subIndex > 2) {
                        subIndex = 0;
                     }
                  }

                  // 66913 is the action mask; it includes the bits from '0', '*' and '5' or -5.
                  if (KeyInput.isJustPressed(66913)) {
                     Actor.playSound(13);
                     switch(subIndex) {
                     case 0:
                        MusicPlayer.play(6, true);
                        setState(returnState);
                        break;
                     case 1:
                        // Quit asks for confirmation with the cursor on the row that cancels.
                        subState = 1;
                        subIndex = 1;
                        break;
                     case 2:
                        subState = 2;
                        subIndex = 0;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               case 1:
                  if (KeyInput.isJustPressed(8192)) {
                     Actor.playSound(12);
                     --subIndex;
                     if (subIndex < 0) {
                        subIndex = 1;
                     }
                  } else if (KeyInput.isJustPressed(32768)) {
                     Actor.playSound(12);
                     ++subIndex;
                     if (subIndex > 1) {
                        subIndex = 0;
                     }
                  }

                  if (KeyInput.isJustPressed(66913)) {
                     Actor.playSound(13);
                     switch(subIndex) {
                     case 0:
                        Game.endStage();
                        continueGame = false;
                        resumeFlag = false;
                        resetFlag = false;
                        setState(6);
                        break;
                     case 1:
                        subState = 0;
                        subIndex = 0;
                        break;
                     default:
                        break;
                     }
                  }
                  break;
               // Tutorial pages stop at both ends instead of wrapping; the sound plays only when
               // the page changes.
               case 2:
                  if (KeyInput.isJustPressed(4096)) {
                     --subIndex;
                     if (subIndex < 0) {
                        subIndex = 0;
                     } else {
                        Actor.playSound(12);
                     }
                  } else if (KeyInput.isJustPressed(16384)) {
                     ++subIndex;
                     if (subIndex > GameTextResources.tutorialPages.length - 1) {
                        subIndex = GameTextResources.tutorialPages.length - 1;
                     } else {
                        Actor.playSound(12);
                     }
                  } else if (KeyInput.isJustPressed(66913)) {
                     Actor.playSound(19);
                     subState = 0;
                     // Back on the list with the cursor on the tutorial row.
                     subIndex = 2;
                  }
                  break;
               default:
                  break;
               }

               // Skipped on the frame quit was chosen, after Game.endStage has run.
               if (state == 21 && nextState != 6) {
                  int centerX = Game.viewWidth / 2;
                  int centerY = Game.viewHeight / 2;
                  Game.render(graphics);
                  graphics.setFont(font);
                  graphics.setColor(colorWhite);
                  switch(subState) {
                  case 0:
                     drawPanel(graphics, centerX, centerY, 16, 10);
                     drawText(graphics, GameTextResources.uiLabels[12], centerX - 36, centerY - 28 - 3, 0);
                     drawText(graphics, GameTextResources.uiLabels[13], centerX - 36, centerY - 8 - 3, 0);
                     drawText(graphics, GameTextResources.uiLabels[14], centerX - 36, centerY + 12 - 3, 0);
                     drawCursor(graphics, centerX - 52, centerY - 24 + subIndex * 20 - 3, true);
                     break;
                  case 1:
                     drawPanel(graphics, centerX, centerY, 26, 10);
                     drawText(graphics, GameTextResources.uiLabels[15], centerX, centerY - 25 - 3, 17);
                     drawText(graphics, GameTextResources.uiLabels[8], centerX, centerY - 5 - 3, 17);
                     drawText(graphics, GameTextResources.uiLabels[9], centerX, centerY + 15 - 3, 17);
                     drawCursor(graphics, centerX - 52 + 16 + 8, centerY + subIndex * 20 - 3, true);
                     break;
                  case 2:
                     drawPanel(graphics, centerX, centerY, 29, 29);
                     drawStoryText(graphics, centerX, centerY, subIndex);
                     break;
                  default:
                     break;
                  }
               }
               break;
            // Loader step: does the work for pendingState, then switches to it on the next tick.
            case 23:
               switch(pendingState) {
               case 6:
                  loading = true;
                  setTextIndex(0, 0);
                  setTextIndex(1, 0);
                  MusicPlayer.setVolume(MusicPlayer.volume);
                  loading = false;
                  break;
               default:
                  break;
               }

               setState(pendingState);
               break;
            default:
               break;
            }

            // Labels are drawn last in screen space, anchored 36 (bottom-left) and 40
            // (bottom-right).
            setClip(graphics, -offsetX, -offsetY, screenWidth, screenHeight);
            graphics.setColor(colorWhite);
            graphics.setFont(font);
            drawText(graphics, GameTextResources.menuLabels[textIndexes[0]], -offsetX, screenHeight - offsetY, 36);
            drawText(graphics, GameTextResources.menuLabels[textIndexes[1]], screenWidth - offsetX, screenHeight - offsetY, 40);
            this.flushGraphics();
            MusicPlayer.update();
            ++fpsFrames;
            if (Game.now() - fpsTimestamp >= 1000L) {
               fpsFrames = 0;
               fpsTimestamp = Game.now();
            }

            // settings are saved once the delay runs out
            if (shakeTimer > 0) {
               // Each new change resets the count, so several quick presses lead to one write.
               --shakeTimer;
               if (shakeTimer == 0) {
                  saveRecords();
               }
            }
         } catch (Exception tickError) {
            tickError.printStackTrace();
         }

      }
   }

   /**
    * Draws a loading line and flushes it straight to the canvas; it does nothing unless loading is
    * set, so it can be called freely during long loads. The dots cycle 0 to 4, one step every two
    * calls: with loadingTicks at 6 it shows 3. The text is drawn four times one pixel off in the
    * accent colour, then once on top in the light colour, which gives an outline.
    */
   public static void drawLoading() {
      if (!loading) {
         return;
      }

      MusicPlayer.refresh();
      String text = GameTextResources.uiLabels[0];
      graphics.setColor(colorBlack);
      fillArea(graphics, 0, 0, screenWidth, screenHeight);
      graphics.setFont(font);
      // Centred on the text without dots, so the dots grow to the right without shifting it.
      int textX = halfViewWidth - font.stringWidth(GameTextResources.uiLabels[0]) / 2;

      for(int dot = 0; dot < loadingTicks / 2 % 5; ++dot) {
         text += ".";
      }

      graphics.setColor(colorAccent);
      drawText(graphics, text, textX + 1, 215, 0);
      drawText(graphics, text, textX - 1, 215, 0);
      drawText(graphics, text, textX, 216, 0);
      drawText(graphics, text, textX, 214, 0);
      graphics.setColor(colorLight);
      drawText(graphics, text, textX, 215, 0);
      // Flushes at once because loading happens inside a tick, before tick's own flush.
      Main.canvas.flushGraphics();
      ++loadingTicks;
   }

   /**
    * Cycles the sound level 0 to 3 on the -6 soft-key bit, wrapping to 0, and schedules a save.
    * The volume and the left label are reapplied on every call. Turning sound back on from 0
    * restarts the music of state 4 or of the menu.
    */
   private void updateSoundLevel() {
      int previousLevel = soundLevel;
      if (KeyInput.isJustPressed(131072)) {
         ++soundLevel;
         if (soundLevel > 3) {
            soundLevel = 0;
         }

         shakeTimer = 8;
      }

      setTextIndex(0, 3 + soundLevel);
      MusicPlayer.setVolume(difficultyScales[soundLevel]);
      if (previousLevel == 0 && soundLevel > 0) {
         if (state == 4) {
            MusicPlayer.play(13, true);
         } else if (state == 6) {
            MusicPlayer.play(0, true);
         }
      }

   }

   /**
    * Adds points to player 1, capped at 9999999, and grants one life when the score moves into a
    * new multiple of the step, 100000 on difficulty 0 or 200000 otherwise, while lives are below
    * 9. For example, 95000 plus 10000 goes from step 0 to step 1 and gives a life. A gain that
    * spans two steps still gives only one life.
    */
   public static void addScore(int points) {
      int step = Game.difficulty == 0 ? 100000 : 200000;
      int previousSteps = scores[0] / step;
      scores[0] += points;
      if (scores[0] > 9999999) {
         scores[0] = 9999999;
      }

      if (scores[0] / step != previousSteps && lives[0] < 9) {
         ++lives[0];
         Actor.playSound(6);
      }

   }

   /**
    * Advances the stage banner one frame and draws it. reset rewinds it and returns 0 before g is
    * used, so g may be null then. intro true runs the stage-start banner, which slides in, waits
    * and slides out; false runs the stage-clear banner, which slides in and counts the time,
    * health and extra bonuses into the score. It returns -1 when finished, 0 while Main.speedBoost
    * is positive, and otherwise the current step.
    */
   private static int updateTransition(Graphics g, boolean reset, boolean intro) {
      // With viewWidth fixed at 240 this is 0.
      int left = (viewWidth - 240) / 2;
      if (reset) {
         transitionState = 0;
         return 0;
      } else if (Main.speedBoost > 0) {
         return 0;
      } else {
         if (!intro) {
            Game.phase = 2;
         }

         switch(transitionState) {
         // Falls through so the first frame already moves the banner.
         case 0:
            Game.phase = 2;
            transformX1 = 1310720;
            transformX2 = -983040;
            transformX3 = -1310720;
            transformY1 = 1310720;
            transformY2 = -1310720;
            transformY3 = 1310720;
            transitionTimer = 0;
            transitionState = 1;
         case 1:
            Game.phase = 2;
            if (intro) {
               g.setColor(colorBlack);
               fillArea(g, 0, 0, screenWidth, screenHeight);
            }

            // The three banner parts move toward their resting offset of 0 for about 18 ticks.
            transformX1 = ImageMath.approachValue(transformX1, 0, 3, 163840);
            transformX2 = ImageMath.approachValue(transformX2, 0, 3, 163840);
            transformX3 = ImageMath.approachValue(transformX3, 0, 3, 163840);
            if (transitionTimer > 18) {
               if (!intro) {
                  MusicPlayer.play(10, false);
               }

               transitionTimer = 0;
               ++transitionState;
            }
            break;
         case 2:
            if (!intro) {
               Actor target = Game.getPlayer();
               if (target != null) {
                  int targetState = target.state;
                  if (targetState != 3 && targetState != 4) {
                     Game.phase = 2;
                  }
               }
            }

            // The intro goes on to slide out in step 3; the stage-clear banner skips it and goes
            // to step 4 to bring in the bonus lines.
            if (transitionTimer > 36) {
               transitionTimer = 0;
               if (intro) {
                  ++transitionState;
               } else {
                  transitionState += 2;
               }
            }
            break;
         case 3:
            // Each tick slides the parts 32 pixels (131072 >> 12) apart; after 8 ticks the intro
            // ends.
            transformX1 += 131072;
            transformX2 -= 131072;
            transformX3 -= 131072;
            if (transitionTimer > 8) {
               return -1;
            }
            break;
         case 4:
            transformY1 = ImageMath.approachValue(transformY1, 0, 3, 163840);
            transformY2 = ImageMath.approachValue(transformY2, 0, 3, 163840);
            transformY3 = ImageMath.approachValue(transformY3, 0, 3, 163840);
            if (transitionTimer > 20) {
               Actor.playSound(11);
               transitionTimer = 0;
               ++transitionState;
            }
            break;
         case 5:
            // Counts a bonus into the score 1000 per frame; 2500 takes three frames: 1000, 1000,
            // then the last 500, which also moves on to the next bonus. Each addScore call can
            // grant a life.
            if (Game.timeBonus > 1000) {
               addScore(1000);
               Game.timeBonus -= 1000;
            } else {
               addScore(Game.timeBonus);
               Game.timeBonus = 0;
               Actor.playSound(12);
               ++transitionState;
            }

            // An action key jumps to step 8, which adds whatever is left at once.
            if (KeyInput.isJustPressed(66913)) {
               transitionState = 8;
            }
            break;
         case 6:
            if (Game.healthBonus > 1000) {
               addScore(1000);
               Game.healthBonus -= 1000;
            } else {
               addScore(Game.healthBonus);
               Game.healthBonus = 0;
               Actor.playSound(12);
               ++transitionState;
            }

            if (KeyInput.isJustPressed(66913)) {
               transitionState = 8;
            }
            break;
         case 7:
            if (Game.extraBonus > 1000) {
               addScore(1000);
               Game.extraBonus -= 1000;
            } else {
               addScore(Game.extraBonus);
               Game.extraBonus = 0;
               ++transitionState;
            }

            if (KeyInput.isJustPressed(66913)) {
               transitionState = 8;
            }
            break;
         case 8:
            // skip the count-up and add the rest at once
            addScore(Game.timeBonus);
            Game.timeBonus = 0;
            addScore(Game.healthBonus);
            Game.healthBonus = 0;
            addScore(Game.extraBonus);
            MusicPlayer.stop();
            Actor.playSound(12);
            Game.extraBonus = 0;
            transitionTimer = 0;
            ++transitionState;
            break;
         case 9:
            // Holds the final totals for 32 ticks or until an action key.
            if (transitionTimer > 32 || KeyInput.isJustPressed(66913)) {
               ++transitionState;
            }
            break;
         case 10:
            return -1;
         default:
            break;
         }

         // Banner parts are drawn at their offsets shifted down by 12 bits.
         drawSprite(graphics, spriteSheet, left + (transformX1 >> 12) + 60, 95, 40, 119, 40, 20);
         // The middle part shows the round, one 20-pixel graphic per round from source x 120.
         drawSprite(graphics, spriteSheet, left + 112, (transformX2 >> 12) + 95, 120 + (playerRound - 1) * 20, 119, 20, 20);
         // Intro and stage clear use different right-hand graphics.
         drawSprite(graphics, spriteSheet, left + (transformX3 >> 12) + 145, 95, intro ? 80 : 0, 119, 40, 20);
         if (!intro) {
            Game.drawTimeBonus(g, left + (transformY1 >> 12) + 120 + 65, 140, Game.timeBonus);
            Game.drawHealthBonus(g, left + (transformY2 >> 12) + 120 + 65, 161, Game.healthBonus);
            Game.drawExtraBonus(g, left + (transformY3 >> 12) + 120 + 65, 182, Game.extraBonus);
         }

         ++transitionTimer;
         return transitionState;
      }
   }

   /**
    * Runs one frame of the title menu: applies any queued menu state, handles that screen's input
    * and sets menuDisplayType for tick to draw. Screens: 0 entry, 1 press start, 2 main list, 3
    * options, 4 tutorial, 5 quit confirm, 6 resume or new run, 8 and 9 ranking, 10 selection
    * flash, 12 idle to ranking, 13 credits, 14 exit. Leaving the menu for a game state goes
    * through setState.
    */
   private void updateMenu() {
      boolean entered = false;
      if (menuNextState != -1) {
         menuState = menuNextState;
         menuNextState = -1;
         entered = true;
      }

      // Any key bit below 131072 resets the idle count; the two soft-key bits do not.
      if (KeyInput.isJustPressed(131071)) {
         idleTimer = 0;
      }

      switch(menuState) {
      case 0:
         menuSelection = 0;
         menuDisplayType = 1;
         menuNextState = -1;
         menuReturnState = -1;
         menuBlocked = false;
         entered = true;
         // Returning from a level-select stage opens the list at the level-select row instead of
         // the title.
         if (resumeFlag) {
            menuNextState = 2;
            resetFlag = false;
            resumeFlag = false;
            menuDisplayType = 2;
            menuSelection = 1;
            MusicPlayer.play(0, true);
            return;
         }

         // After a game over, switch to the ranking screen and run it now, so its first frame is
         // handled this tick.
         if (continueGame) {
            menuBlocked = true;
            MusicPlayer.play(10, false);
            menuNextState = 8;
            this.updateMenu();
            return;
         }

         // Falls through, running the press-start screen in the same frame.
         menuState = 1;
      case 1:
         if (entered) {
            menuSelection = 0;
            idleTimer = 0;
            MusicPlayer.play(0, true);
         }

         menuDisplayType = 1;
         ++idleTimer;
         // 192 frames without input moves to the ranking screen, which later returns on its own.
         if (idleTimer > 192) {
            blinkCounter = 0;
            menuBlocked = true;
            menuNextState = 12;
            return;
         }

         this.updateSoundLevel();
         setTextIndex(1, 14);
         if (KeyInput.isJustPressed(262144)) {
            Actor.playSound(19);
            menuNextState = 5;
            return;
         }

         if (KeyInput.isJustPressed(66913)) {
            Actor.playSound(13);
            blinkCounter = 0;
            menuNextState = 2;
            selectionOrigin = 0;
            return;
         }
         break;
      case 2:
         if (entered) {
            idleTimer = 0;
         }

         menuDisplayType = 2;
         this.updateSoundLevel();
         setTextIndex(1, 11);
         if (KeyInput.isJustPressed(262144)) {
            Actor.playSound(19);
            menuNextState = 1;
            return;
         }

         if (KeyInput.isJustPressed(8192)) {
            Actor.playSound(12);
            --menuSelection;
            // Six rows, 0 to 5, that wrap both ways.
            if (menuSelection < 0) {
               menuSelection = 5;
            }
         } else if (KeyInput.isJustPressed(32768)) {
            Actor.playSound(12);
            ++menuSelection;
            if (menuSelection > 5) {
               menuSelection = 0;
            }
         } else if (KeyInput.isJustPressed(16384)) {
            // Left and right change the round only on row 1 with a second round unlocked, wrapping
            // between 1 and maxLevel.
            if (menuSelection == 1 && maxLevel > 1) {
               ++selectedLevel;
               if (selectedLevel > maxLevel) {
                  selectedLevel = 1;
               }

               Actor.playSound(12);
            }
         } else if (KeyInput.isJustPressed(4096)) {
            if (menuSelection == 1 && maxLevel > 1) {
               --selectedLevel;
               if (selectedLevel < 1) {
                  selectedLevel = maxLevel;
               }

               Actor.playSound(12);
            }
         } else if (KeyInput.isJustPressed(66913)) {
            resumeFlag = false;
            resetFlag = false;
            switch(menuSelection) {
            case -20:
               menuNextState = 14;
               Actor.playSound(13);
               break;
            case 0:
               // New run: with a saved snapshot the player is first asked whether to resume;
               // otherwise it starts at round 1 after the flash.
               menuReturnState = 10;
               selectionOrigin = 1;
               // 12 ticks of flashing run in sub-state 10 before game state menuReturnState
               // starts.
               blinkCounter = 12;
               if (savedRound > 0) {
                  menuNextState = 6;
               } else {
                  selectedLevel = 1;
                  menuNextState = 10;
               }

               continueFlag = false;
               Actor.playSound(13);
               break;
            case 1:
               // Level select does nothing until a second round is unlocked.
               if (maxLevel > 1) {
                  continueFlag = true;
                  resumeFlag = true;
                  menuReturnState = 10;
                  selectionOrigin = 2;
                  blinkCounter = 12;
                  menuNextState = 10;
                  Actor.playSound(13);
               }
               break;
            case 2:
               menuNextState = 8;
               menuBlocked = false;
               Actor.playSound(13);
               break;
            case 3:
               menuNextState = 3;
               selectionOrigin = 4;
               Actor.playSound(13);
               break;
            case 4:
               Actor.playSound(13);
               menuNextState = 4;
               break;
            case 5:
               Actor.playSound(13);
               menuNextState = 13;
               break;
            default:
               break;
            }
         }
         break;
      case 3:
         if (entered) {
            menuSelection = 0;
         }

         menuDisplayType = 3;
         setTextIndex(0, 0);
         setTextIndex(1, 9);
         if (KeyInput.isJustPressed(8192)) {
            Actor.playSound(12);
            --subSelection;
            if (subSelection < 0) {
               subSelection = 1;
            }
         } else if (KeyInput.isJustPressed(32768)) {
            Actor.playSound(12);
            ++subSelection;
            if (subSelection > 1) {
               subSelection = 0;
            }
         } else if (KeyInput.isJustPressed(20480)) {
            // Difficulty wraps through 0, 1 and 2; the vibration row flips bit 0 of options and
            // vibrates when turning it on.
            switch(subSelection) {
            case 0:
               Actor.playSound(12);
               if (KeyInput.isJustPressed(16384)) {
                  ++difficulty;
                  if (difficulty > 2) {
                     difficulty = 0;
                  }
               } else if (KeyInput.isJustPressed(4096)) {
                  --difficulty;
                  if (difficulty < 0) {
                     difficulty = 2;
                  }
               }
               break;
            case 1:
               Actor.playSound(12);
               if ((options & 1) == 0) {
                  options |= 1;
                  Main.vibrateLong();
               } else {
                  options &= -2;
               }
               break;
            default:
               break;
            }
         } else if (KeyInput.isJustPressed(262144)) {
            Actor.playSound(19);
            // Leaving options schedules a save 5 ticks later and returns to the list on the
            // options row.
            shakeTimer = 5;
            continueGame = false;
            menuSelection = 3;
            menuNextState = 2;
            return;
         } else {
            KeyInput.isJustPressed(66913);
         }
         break;
      case 4:
         if (entered) {
            pageIndex = 0;
         }

         this.setTextIndexes(0, 9);
         menuDisplayType = 4;
         if (KeyInput.isJustPressed(16384)) {
            ++pageIndex;
            if (pageIndex > GameTextResources.tutorialPages.length - 1) {
               pageIndex = GameTextResources.tutorialPages.length - 1;
            } else {
               Actor.playSound(12);
            }
         } else if (KeyInput.isJustPressed(4096)) {
            --pageIndex;
            if (pageIndex < 0) {
               pageIndex = 0;
            } else {
               Actor.playSound(12);
            }
         } else if (KeyInput.isJustPressed(329057)) {
            Actor.playSound(19);
            menuSelection = 4;
            menuNextState = 2;
         }
         break;
      case 5:
         if (entered) {
            // Starts on 1, the row that cancels.
            confirmIndex = 1;
         }

         this.setTextIndexes(0, 0);
         menuDisplayType = 8;
         if (KeyInput.isJustPressed(8192)) {
            if (confirmIndex != 0) {
               Actor.playSound(12);
               confirmIndex = 0;
            }
         } else if (KeyInput.isJustPressed(32768)) {
            if (confirmIndex != 1) {
               Actor.playSound(12);
               confirmIndex = 1;
            }
         } else if (KeyInput.isJustPressed(66913)) {
            switch(confirmIndex) {
            case 1:
               Actor.playSound(19);
               menuNextState = 1;
               break;
            default:
               Actor.playSound(13);
               // Saves, pauses 750 ms, then exits through state 3.
               saveRecords();

               try {
                  Thread.sleep(750L);
               } catch (Exception sleepError) {
                  sleepError.printStackTrace();
               }

               setState(3);
            }
         }
         break;
      case 6:
         if (entered) {
            // Defaults to the resume row.
            menuSelection = 1;
         }

         this.setTextIndexes(0, 9);
         menuDisplayType = 5;
         if (KeyInput.isJustPressed(8192)) {
            Actor.playSound(12);
            --menuSelection;
            if (menuSelection < 0) {
               menuSelection = 1;
            }
         } else if (KeyInput.isJustPressed(32768)) {
            Actor.playSound(12);
            ++menuSelection;
            if (menuSelection > 1) {
               menuSelection = 0;
            }
         } else if (KeyInput.isJustPressed(262144)) {
            Actor.playSound(19);
            menuNextState = 2;
            menuSelection = 0;
            menuDisplayType = 2;
            return;
         } else if (KeyInput.isJustPressed(66913)) {
            // Row 0 starts a new run (game state 10) and row 1 resumes the snapshot (state 11);
            // selectionOrigin 5 or 6 tells the draw code which row to flash.
            switch(menuSelection) {
            case 0:
               menuReturnState = 10;
               selectionOrigin = 5;
               break;
            default:
               menuReturnState = 11;
               selectionOrigin = 6;
            }

            blinkCounter = 12;
            menuNextState = 10;
            Actor.playSound(13);
         }
         break;
      case 8:
      case 9:
         if (entered) {
            menuSelection = 0;
            blinkCounter = 0;
         }

         menuDisplayType = 6;
         setTextIndex(0, 0);
         // After a game over, back or action returns to the title; otherwise it returns to the
         // list on the ranking row.
         if (continueGame) {
            setTextIndex(1, 11);
            if (KeyInput.isJustPressed(329057)) {
               Actor.playSound(13);
               continueGame = false;
               menuNextState = 1;
               return;
            }
         } else {
            setTextIndex(1, 9);
            if (KeyInput.isJustPressed(329057)) {
               Actor.playSound(19);
               menuSelection = 2;
               menuNextState = 2;
               return;
            }
         }

         // When blocked, the screen times out after 256 frames: to the title after a game over,
         // otherwise a fresh entry into state 6, which resets the menu.
         if (menuBlocked && ++blinkCounter > 256) {
            if (continueGame) {
               menuNextState = 1;
               continueGame = false;
            } else {
               setState(6);
            }

            return;
         }
         break;
      case 10:
         this.setTextIndexes(0, 0);
         // Origins below 5 came from the main list, so that layout stays drawn while the row
         // flashes.
         if (selectionOrigin < 5) {
            menuDisplayType = 2;
         } else {
            menuDisplayType = 5;
         }

         // Counts down from 12, then starts the chosen game state.
         --blinkCounter;
         if (blinkCounter <= 0) {
            setState(menuReturnState);
         }
         break;
      case 12:
         menuNextState = 8;
         blinkCounter = 0;
         break;
      case 13:
         if (entered) {
            scrollIndex = 0;
         }

         this.setTextIndexes(0, 9);
         menuDisplayType = 7;
         // Scrolls one line per frame while held, limited so the last visibleLines lines fill the
         // panel.
         if (KeyInput.isHeld(32768)) {
            ++scrollIndex;
            if (scrollIndex > GameTextResources.creditsLines.length - visibleLines) {
               scrollIndex = GameTextResources.creditsLines.length - visibleLines;
            }
         } else if (KeyInput.isHeld(8192)) {
            --scrollIndex;
            if (scrollIndex < 0) {
               scrollIndex = 0;
            }
         }

         if (KeyInput.isJustPressed(329057)) {
            Actor.playSound(19);
            menuSelection = 5;
            menuNextState = 2;
            return;
         }
         break;
      case 14:
         Main.requestStop();
         return;
      default:
         break;
      }

   }

   /**
    * Draws ranking table 0: title, column headings, five rows 20 pixels apart and two red rules.
    * After a game over, the row matching the player's score blinks.
    */
   private static void drawHighScores(Graphics graphics, int x, int y, int table) {
      boolean highlight = continueGame;
      graphics.setFont(font);
      graphics.setColor(colorWhite);
      drawText(graphics, GameTextResources.uiLabels[10], x, y - 120, 17);
      drawText(graphics, GameTextResources.uiLabels[11], x - 110, y - 120 + 25, 0);

      // Walks from the bottom so that, when scores tie, the lowest matching row blinks; a new
      // score is never placed above an equal one, so that row is the new entry.
      for(int rank = 4; rank >= 0; --rank) {
         boolean visible = true;
         // the entry just reached blinks once
         if (highlight && rankScores[0][rank] == scores[0]) {
            visible = Main.frameCount % 12 < 8;
            highlight = false;
         }

         if (visible) {
            // With y at the view centre of 120, rank 0 sits at y 55 and each rank is 20 pixels
            // lower.
            Game.drawRankEntry(graphics, halfViewWidth, y - 120 + 55 + rank * 20, rank + 1, rankScores[0][rank], spriteTypes[rankTypes[0][rank]], rankFlags[0][rank], 1);
         }
      }

      graphics.setColor(colorRed);
      drawLine(graphics, x - 60, y - 96, x + 60, y - 96);
      drawLine(graphics, x - 108, y + 27, x + 108, y + 27);
   }

   /**
    * Draws the 8 by 7 arrow 2 pixels below y, mirrored horizontally when facingRight is false,
    * then restores the shared transform.
    */
   private static void drawCursor(Graphics graphics, int x, int y, boolean facingRight) {
      if (!facingRight) {
         imageTransform = mapTransform(1);
      }

      drawSprite(graphics, spriteSheet, x, y + 2, 164, 40, 8, 7);
      imageTransform = mapTransform(0);
   }

   public static void drawCursorAt(Graphics graphics, int x, int y) {
      drawCursor(graphics, x, y, true);
   }

   /**
    * Draws panel tile 1 to 9 and returns the x just after it, so calls can chain along a row.
    */
   private static int drawTile(Graphics graphics, int x, int y, int tile) {
      drawSprite(graphics, spriteSheet, x, y, spriteCoords[tile][0], spriteCoords[tile][1], 8, 8);
      return x + 8;
   }

   /**
    * Draws a columns by rows frame of 8-pixel tiles centred on x, y: tiles 7, 8 and 9 across the
    * top, 4, 5 and 6 for each middle row, and 1, 2 and 3 along the bottom. A 29 by 29 panel is 232
    * pixels square and starts 116 pixels left of and above the centre.
    */
   private static void drawPanel(Graphics graphics, int x, int y, int columns, int rows) {
      x -= (columns << 3) / 2;
      y -= (rows << 3) / 2;
      int tileX = drawTile(graphics, x, y, 7);

      for(int col = 0; col < columns - 2; ++col) {
         tileX = drawTile(graphics, tileX, y, 8);
      }

      drawTile(graphics, tileX, y, 9);
      y += 8;

      for(int row = 0; row < rows - 2; ++row) {
         int rowX = drawTile(graphics, x, y, 4);

         for(int col = 0; col < columns - 2; ++col) {
            rowX = drawTile(graphics, rowX, y, 5);
         }

         drawTile(graphics, rowX, y, 6);
         y += 8;
      }

      int bottomX = drawTile(graphics, x, y, 1);

      for(int col = 0; col < columns - 2; ++col) {
         bottomX = drawTile(graphics, bottomX, y, 2);
      }

      drawTile(graphics, bottomX, y, 3);
   }

   /**
    * Draws the lines inside a 30-column (240-pixel) panel centred on x, y; the panel has lines *
    * 18 / 8 + 3 rows, so two lines give 7 rows. Text starts 16 pixels inside the left edge, and a
    * null line leaves a blank gap.
    */
   private static void drawTextBox(Graphics graphics, int x, int y, int columns, String[] lines, boolean highlight) {
      drawPanel(graphics, x, y, 30, lines.length * 18 / 8 + 3);
      graphics.setFont(font);
      graphics.setColor(colorWhite);
      int textX = x - 120 + 16;
      // The text block is centred at 18 pixels per line, while the lines themselves advance by the
      // font height.
      int textY = y - lines.length * 18 / 2 - 3;

      for(int line = 0; line < lines.length; ++line) {
         if (lines[line] != null) {
            drawText(graphics, lines[line], textX, textY, 0);
         }

         textY += font.getHeight();
      }

   }

   // always draws to the canvas graphics, the first argument is not used
   private static void drawMenu(Graphics target, int x, int y, int type) {
      Graphics g = graphics;
      // Types 0 and 1 show the opening dialogue with a choice box below it and the cursor on the
      // choice equal to the type; types 2, 3, 5 and 6 show a single dialogue box; type 4 builds a
      // two-line box whose first label depends on whether the current player has kind 1.
      switch(type) {
      case 0:
      case 1: {
         drawTextBox(g, x, y - 80, 30, GameTextResources.dialogueOpening, false);
         String[] choices = GameTextResources.storyLines;
         int selected = type == 0 ? 0 : 1;
         int boxY = y + 80;
         boolean showCursor = true;
         drawPanel(g, x, boxY, 10, choices.length * 18 / 8 + 3);
         g.setFont(font);
         g.setColor(colorWhite);
         int lineY;
         int top = lineY = boxY - choices.length * 18 / 2 - 3;

         for(int line = 0; line < choices.length; ++line) {
            drawText(g, choices[line], x - 40 + 22 + 2, lineY, 0);
            lineY += font.getHeight();
         }

         if (selected < 0) {
            showCursor = (++jitterCounter & 2) != 0;
            selected = -selected;
         } else {
            jitterCounter = 0;
         }

         if (showCursor) {
            // Choices are 18 pixels apart from the top of the text block.
            drawCursor(g, x - 40 + 8 + 2, top + selected * 18 + 6, true);
         }

         return;
      }
      case 2:
         drawTextBox(g, x, y - 80, 30, GameTextResources.dialogueChallenge, false);
         return;
      case 3:
         drawTextBox(g, x, y - 80, 30, GameTextResources.dialogueReply, false);
         return;
      case 4: {
         Actor opponent = Game.getPlayer();
         String name = GameTextResources.uiLabels[16];
         if (opponent != null && opponent.kind == 1) {
            name = GameTextResources.uiLabels[1];
         }

         drawTextBox(g, x, y - 80, 30, new String[]{name + GameTextResources.uiLabels[17], GameTextResources.uiLabels[18]}, false);
         return;
      }
      case 5:
         drawTextBox(g, x, y - 80, 30, GameTextResources.dialogueFarewell, false);
         return;
      case 6:
         drawTextBox(g, x, y - 80, 30, GameTextResources.dialogueBloodVow, false);
         break;
      default:
         break;
      }
   }

   /**
    * Rewinds the dialogue to its first step and queues state 17, which calls updateIntro each
    * frame.
    */
   public static void startIntro() {
      introStep = 0;
      setState(17);
   }

   /**
    * Runs one step of the pre-fight dialogue over the live stage. Every frame it refreshes
    * hurtTimer to 16 on living actors that have any of flag bits 8 to 10 set and the sign bit
    * clear. The first answer box picks the path: answer 1 leads to step 2 and back to play, answer
    * 0 to steps 3 to 6 and then state 19.
    */
   private static void updateIntro() {
      Game.phase = 2;
      Actor player = Game.players[0];

      for(int index = 0; index < Game.actors.size(); ++index) {
         Actor actor = (Actor)Game.actors.elementAt(index);
         if ((actor.flags & 1792) != 0 && actor.health > 0 && (actor.flags & -2147483648) == 0) {
            actor.hurtTimer = 16;
         }
      }

      // From step 4 on, a player of kind 1 is held on frame 27.
      if (introStep >= 4 && player != null && player.kind == 1) {
         player.frameIndex = 27;
         player.animFrame = 0;
      }

      switch(introStep) {
      // Sets up, then falls through so the answer box is drawn on this first frame.
      case 0:
         introSelection = 1;
         introTicks = 0;
         ++introStep;
         Actor.playSound(54);
         KeyInput.clearAll();
      case 1:
         drawMenu((Graphics)null, halfViewWidth, halfViewHeight, introSelection);
         ++introTicks;
         // Input on the answer box is ignored for its first 6 ticks; keys were also cleared at
         // step 0.
         if (introTicks >= 6) {
            if (KeyInput.isJustPressed(8192)) {
               if (introSelection != 0) {
                  Actor.playSound(28);
                  introSelection = 0;
                  return;
               }
            } else if (KeyInput.isJustPressed(32768)) {
               if (introSelection != 1) {
                  Actor.playSound(28);
                  introSelection = 1;
                  return;
               }
            } else if (KeyInput.isJustPressed(66913)) {
               if (introSelection == 1) {
                  ++introStep;
                  MusicPlayer.play(9, true);
                  return;
               }

               introStep += 2;
               return;
            }
         }
         break;
      case 2:
         drawMenu((Graphics)null, halfViewWidth, halfViewHeight, 2);
         if (KeyInput.isJustPressed(66913)) {
            for(int index = 0; index < Game.enemies.size(); ++index) {
               Actor enemy = (Actor)Game.enemies.elementAt(index);
               if (enemy != null) {
                  // Clears bit 27 (134217728) on each enemy before play resumes in state 14.
                  enemy.flags &= -134217729;
               }
            }

            setState(14);
            return;
         }
         break;
      case 3:
         drawMenu((Graphics)null, halfViewWidth, halfViewHeight, 3);
         if (KeyInput.isJustPressed(66913)) {
            ++introStep;
            return;
         }
         break;
      case 4:
         drawMenu((Graphics)null, halfViewWidth, halfViewHeight, 4);
         if (KeyInput.isJustPressed(66913)) {
            ++introStep;
            return;
         }
         break;
      case 5:
         drawMenu((Graphics)null, halfViewWidth, halfViewHeight, 5);
         if (KeyInput.isJustPressed(66913)) {
            ++introStep;
            return;
         }
         break;
      case 6:
         drawMenu((Graphics)null, halfViewWidth, halfViewHeight, 6);
         if (KeyInput.isJustPressed(66913)) {
            ++introStep;
            return;
         }
         break;
      case 7:
         drawBackground();
         setState(19);
         break;
      default:
         break;
      }

   }

   /**
    * Draws visibleLines credit lines from firstLine, centred, with a down arrow while lines remain
    * below and an up arrow while lines lie above. visibleLines is set here to 200 / font height,
    * so a 20-pixel font shows 10 lines; firstLine plus that count must stay within creditsLines.
    */
   private static void drawPanelText(Graphics graphics, int x, int y, int firstLine) {
      imageTransform = mapTransform(0);
      drawSprite(graphics, spriteSheet, x - 13, y - 135 + 28, 120, 230, 26, 13);
      graphics.setFont(font);
      graphics.setColor(colorWhite);
      int lineY = y - 110 - 3;
      visibleLines = 200 / font.getHeight();

      for(int line = 0; line < visibleLines; ++line) {
         drawText(graphics, GameTextResources.creditsLines[firstLine + line], x, lineY + font.getHeight(), 17);
         lineY += font.getHeight();
      }

      if (firstLine != GameTextResources.creditsLines.length - visibleLines) {
         drawSprite(graphics, spriteSheet, x + 100, y + 90, 164, 49, 7, 8);
      }

      if (firstLine != 0) {
         // mapTransform(2) gives a vertical flip, turning the down arrow up.
         imageTransform = mapTransform(2);
         drawSprite(graphics, spriteSheet, x + 100, y - 90, 164, 49, 7, 8);
      }

      imageTransform = mapTransform(0);
   }

   /**
    * Draws one tutorial page: heading sprite, the page number page + 1 as a 9-pixel digit from
    * source x 9 + (page + 1) * 9, the lines, and arrows toward neighbouring pages.
    */
   private static void drawStoryText(Graphics graphics, int x, int y, int page) {
      imageTransform = mapTransform(0);
      drawSprite(graphics, spriteSheet, x - 16 - 4, y - 135 + 28, 0, 191, 26, 13);
      drawSprite(graphics, spriteSheet, x + 16, y - 135 + 29, 9 + (page + 1) * 9, 9, 9, 9);
      graphics.setFont(font);
      graphics.setColor(colorWhite);
      int lineY = y - 110 - 3;

      for(int line = 0; line < GameTextResources.tutorialPages[page].length; ++line) {
         // lines starting with a bracket are centred headings
         if (GameTextResources.tutorialPages[page][line].startsWith("\u3010")) {
            drawText(graphics, GameTextResources.tutorialPages[page][line], x, lineY + font.getHeight(), 17);
         } else {
            drawText(graphics, GameTextResources.tutorialPages[page][line], x - 112, lineY + font.getHeight(), 0);
         }

         lineY += font.getHeight();
      }

      if (page != GameTextResources.tutorialPages.length - 1) {
         drawSprite(graphics, spriteSheet, x + 100 - 4, y + 120 - 16, 164, 40, 8, 7);
      }

      if (page != 0) {
         // The left arrow is the right arrow mirrored.
         imageTransform = mapTransform(1);
         drawSprite(graphics, spriteSheet, x - 100 - 4, y + 120 - 16, 164, 40, 8, 7);
      }

      imageTransform = mapTransform(0);
   }

   /**
    * Sets the left (0) or right (1) soft-key label index; any other slot is ignored.
    */
   private static void setTextIndex(int slot, int index) {
      if (textIndexes[slot] != index) {
         if (slot == 0) {
            textIndexes[0] = index;
         } else if (slot == 1) {
            textIndexes[1] = index;
         }

      }
   }

   /**
    * Resets the left label to index 0 and sets the right one.
    */
   private void setTextIndexes(int left, int right) {
      setTextIndex(0, 0);
      setTextIndex(1, right);
   }

   /**
    * Packs 8-bit channels into 0xRRGGBB, masking each to 0 to 255, so rgb(252, 30, 28) is
    * 0xFC1E1C.
    */
   public static int rgb(int r, int g, int b) {
      return ((r & 255) << 16) + ((g & 255) << 8) + (b & 255);
   }

   /**
    * Lets other code set the shared transform used by drawSprite and drawImage.
    */
   public static void setTransform(int transform) {
      imageTransform = mapTransform(transform);
   }

   /**
    * Converts a local flip code 0 to 7 into the Sprite transform constant that drawRegion expects:
    * 1 gives TRANS_MIRROR (2) and 2 gives TRANS_MIRROR_ROT180 (1). Any other code gives 0, no
    * transform.
    */
   private static int mapTransform(int transform) {
      int mapped = 0;
      switch(transform) {
      case 0:
         mapped = 0;
         break;
      case 1:
         mapped = 2;
         break;
      case 2:
         mapped = 1;
         break;
      case 3:
         mapped = 3;
         break;
      case 4:
         mapped = 6;
         break;
      case 5:
         mapped = 4;
         break;
      case 6:
         mapped = 7;
         break;
      case 7:
         mapped = 5;
         break;
      default:
         break;
      }

      return mapped;
   }

   /**
    * Touch areas for the soft-key bits: a tap in the bottom 20 pixels presses the -6 bit within 30
    * pixels of the left edge and the -7 bit between x 211 and 239.
    */
   public final void pointerPressed(int x, int y) {
      if (x > 0 && x < 30 && y < screenHeight && y > screenHeight - 20) {
         KeyInput.pressKey(131072);
      }

      if (x < 240 && x > 210 && y < screenHeight && y > screenHeight - 20) {
         KeyInput.pressKey(262144);
      }

   }

   /**
    * Any release lifts both touch bits, whichever one was pressed.
    */
   public final void pointerReleased(int x, int y) {
      KeyInput.releaseKey(131072);
      KeyInput.releaseKey(262144);
   }

   /**
    * Maps key codes to input bits: the digit keys 48 to 57, '*' (42) and '#' (35) each have a bit,
    * and the negative device-specific codes -1 to -5 share the bits of '2', '8', '4', '6' and '5',
    * so either set moves the cursor and acts. -6 and -7 get their own bits, 131072 and 262144.
    */
   public final void keyPressed(int keyCode) {
      if (keyCode == 48) {
         KeyInput.pressKey(1);
      } else if (keyCode == 49) {
         KeyInput.pressKey(2);
      } else if (keyCode == 50) {
         KeyInput.pressKey(8192);
      } else if (keyCode == 51) {
         KeyInput.pressKey(8);
      } else if (keyCode == 52) {
         KeyInput.pressKey(4096);
      } else if (keyCode == 53) {
         KeyInput.pressKey(65536);
      } else if (keyCode == 54) {
         KeyInput.pressKey(16384);
      } else if (keyCode == 55) {
         KeyInput.pressKey(128);
      } else if (keyCode == 56) {
         KeyInput.pressKey(32768);
      } else if (keyCode == 57) {
         KeyInput.pressKey(512);
      } else if (keyCode == 42) {
         KeyInput.pressKey(1024);
      } else if (keyCode == 35) {
         KeyInput.pressKey(2048);
      } else if (keyCode == -1) {
         KeyInput.pressKey(8192);
      } else if (keyCode == -2) {
         KeyInput.pressKey(32768);
      } else if (keyCode == -3) {
         KeyInput.pressKey(4096);
      } else if (keyCode == -4) {
         KeyInput.pressKey(16384);
      } else if (keyCode == -6) {
         KeyInput.pressKey(131072);
      } else if (keyCode == -7) {
         KeyInput.pressKey(262144);
      } else if (keyCode == -5) {
         KeyInput.pressKey(65536);
      }

   }

   /**
    * Mirror of keyPressed; each code must release exactly the bit it pressed, or that bit stays
    * held.
    */
   public final void keyReleased(int keyCode) {
      if (keyCode == 48) {
         KeyInput.releaseKey(1);
      } else if (keyCode == 49) {
         KeyInput.releaseKey(2);
      } else if (keyCode == 50) {
         KeyInput.releaseKey(8192);
      } else if (keyCode == 51) {
         KeyInput.releaseKey(8);
      } else if (keyCode == 52) {
         KeyInput.releaseKey(4096);
      } else if (keyCode == 53) {
         KeyInput.releaseKey(65536);
      } else if (keyCode == 54) {
         KeyInput.releaseKey(16384);
      } else if (keyCode == 55) {
         KeyInput.releaseKey(128);
      } else if (keyCode == 56) {
         KeyInput.releaseKey(32768);
      } else if (keyCode == 57) {
         KeyInput.releaseKey(512);
      } else if (keyCode == 42) {
         KeyInput.releaseKey(1024);
      } else if (keyCode == 35) {
         KeyInput.releaseKey(2048);
      } else if (keyCode == -1) {
         KeyInput.releaseKey(8192);
      } else if (keyCode == -2) {
         KeyInput.releaseKey(32768);
      } else if (keyCode == -3) {
         KeyInput.releaseKey(4096);
      } else if (keyCode == -4) {
         KeyInput.releaseKey(16384);
      } else if (keyCode == -6) {
         KeyInput.releaseKey(131072);
      } else if (keyCode == -7) {
         KeyInput.releaseKey(262144);
      } else if (keyCode == -5) {
         KeyInput.releaseKey(65536);
      }

   }

   /**
    * The text, clip, fill, line and sprite helpers add offsetX and offsetY, turning view
    * coordinates into screen coordinates; anchor 0 is treated as top-left.
    */
   private static void drawText(Graphics graphics, String text, int x, int y, int anchor) {
      graphics.drawString(text, x + offsetX, y + offsetY, anchor);
   }

   public static void setClip(Graphics graphics, int x, int y, int width, int height) {
      graphics.setClip(x + offsetX, y + offsetY, width, height);
   }

   public static void fillArea(Graphics graphics, int x, int y, int width, int height) {
      graphics.fillRect(x + offsetX, y + offsetY, width, height);
   }

   private static void drawLine(Graphics graphics, int x1, int y1, int x2, int y2) {
      graphics.drawLine(x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
   }

   /**
    * Uses the shared imageTransform, with the region's top-left corner at x, y.
    */
   public static void drawSprite(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height) {
      graphics.drawRegion(image, srcX, srcY, width, height, imageTransform, x + offsetX, y + offsetY, 0);
   }

   /**
    * Same, but with its own transform code, leaving the shared one unchanged.
    */
   public static void drawSpriteTransformed(Graphics graphics, Image image, int x, int y, int srcX, int srcY, int width, int height, int transform) {
      graphics.drawRegion(image, srcX, srcY, width, height, mapTransform(transform), x + offsetX, y + offsetY, 0);
   }

   // the y argument is ignored, images are always placed at row 30
   private static void drawImage(Graphics graphics, Image image, int x, int y) {
      graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), imageTransform, x + offsetX, 30 + offsetY, 0);
   }

   /**
    * Only clears hidden; the resume work waits for the next tick through hideRequested.
    */
   public final void showNotify() {
      hidden = false;
   }

   /**
    * Sets both flags so tick pauses music now and resumes it once the canvas is shown again.
    */
   public final void hideNotify() {
      hidden = true;
      hideRequested = true;
   }
}
