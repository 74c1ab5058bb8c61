package main;

/**
 * All text shown by the game. Every entry that is drawn must be non-null; unused slots are "".
 * uiLabels and menuLabels are indexed by fixed numbers in BareKnuckleGame (menuLabels holds the
 * soft-key labels), tutorialPages holds 1 to 9 help pages, creditsLines is padded with "" so a full
 * screen of lines always exists, and each dialogue array has 1 to 3 lines.
 */
public final class GameTextResources {

    /**
     * BareKnuckleGame reads these by fixed index, so entries may be replaced but never inserted or
     * removed.
     */
    static final String[] uiLabels = {
        "Loading",                  // 0: dots are appended
        "Brawler",                  // 1: name of the player's fighter
        "",                         // 2: unused
        "Saved: round ",            // 3..5: resume hint
        " ",
        "",
        "Really quit",              // 6, 7: quit question
        "the game?",
        "Yes",                      // 8, 9: answers
        "No",
        "Ranking",                  // 10: ranking title
        "Rank       Score  Round Level", // 11: ranking header
        "Resume",                   // 12..14: pause menu
        "Quit to title",
        "Help",
        "Quit to title?",           // 15: pause quit question
        "Partner",                  // 16: default speaker
        ":",                        // 17: after the speaker name
        "Why are you doing this?"   // 18: what the speaker says
    };

    /** Names of the actor kinds, shown under each of them in the ending's cast roll. */
    static final String[] castNames = {
        "", "Brawler", "", "", "Thug", "Punk", "Jumper", "Biker", "", "", "", "Boxer", "", "", "", "",
        "", "Boss"
    };

    /**
     * Blank slots hold their place; the indexes fixed in BareKnuckleGame depend on the order.
     */
    static final String[] menuLabels = {
        "",                         // 0: blank
        "",
        "",
        "Sound: off",               // 3..6: sound level
        "Sound: low",
        "Sound: mid",
        "Sound: high",
        "Pause",                    // 7: left soft key in play
        "",
        "Back",                     // 9
        "",
        "Title",                    // 11
        "",
        "",
        "Exit",                     // 14: title screen
        "",                         // 15: right soft key in play
        "",
        "Skip",                     // 17: ending
        "Vibra: on",                // 18, 19: pause menu
        "Vibra: off"
    };

    /**
     * Each page has 8 or 9 lines, within the limit of 9.
     */
    static final String[][] tutorialPages = {
        {
            "CONTROLS",
            "",
            "2 / Up: move up",
            "8 / Down: move down",
            "4 / Left: move left",
            "6 / Right: move right",
            "5 / Fire: punch, pick up",
            "0: special move",
            "Left soft key: pause"
        },
        {
            "FIGHTING",
            "",
            "Press punch again and again",
            "for a combo.",
            "Walk into an enemy to grab.",
            "Punch while holding him.",
            "Tap down twice to let go.",
            "",
            "Clear every round to win."
        },
        {
            "ITEMS",
            "",
            "Press 5 / Fire on an item",
            "to pick it up.",
            "Items give health, points",
            "or an extra life.",
            "Tap down twice to drop",
            "a weapon."
        }
    };

    /**
     * 25 lines, the last 7 blank, so that a full screen of lines still exists at the end.
     */
    static final String[] creditsLines = {
        "STREET BRAWL",
        "",
        "Game design",
        "The design team",
        "",
        "Programming",
        "The programming team",
        "",
        "Graphics",
        "The art team",
        "",
        "Music and sound",
        "The sound team",
        "",
        "Testing",
        "The test team",
        "",
        "Thank you for playing!",
        "",
        "",
        "",
        "",
        "",
        "",
        ""
    };

    /**
     * Two answers, in the same order as uiLabels 8 and 9.
     */
    static final String[] storyLines = {
        "Yes",
        "No"
    };

    /**
     * Each dialogue array must keep between 1 and 3 lines.
     */
    static final String[] dialogueOpening = {
        "So you made it this far.",
        "Join me, and this city",
        "is yours. What do you say?"
    };

    static final String[] dialogueChallenge = {
        "Then you fall here.",
        "Come on!"
    };

    static final String[] dialogueReply = {
        "A wise choice.",
        "From now on you work for me."
    };

    static final String[] dialogueFarewell = {
        "Then this is goodbye."
    };

    static final String[] dialogueBloodVow = {
        "The city is ours now.",
        "There is no way back."
    };

    /**
     * Holds only static text; never instantiated.
     */
    private GameTextResources() {
    }
}
