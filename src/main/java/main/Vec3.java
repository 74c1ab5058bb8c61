/*
 * Mutable integer three-component vector. set, copyFrom and add all change the receiver in place,
 * so every holder of a shared instance sees the change.
 */
package main;

public final class Vec3 {

	public int posX;
	public int posY;
	public int posZ;

	public Vec3() {
		this.posX = 0;
		this.posY = 0;
		this.posZ = 0;
	}

	public Vec3(int x, int y, int z) {
		this.set(x, y, z);
	}

	public final void set(int x, int y, int z) {
		this.posX = x;
		this.posY = y;
		this.posZ = z;
	}

	public final void copyFrom(Vec3 other) {
		this.posX = other.posX;
		this.posY = other.posY;
		this.posZ = other.posZ;
	}

	/**
	 * Adds component-wise with int overflow wrapping.
	 */
	public final void add(Vec3 other) {
		this.posX += other.posX;
		this.posY += other.posY;
		this.posZ += other.posZ;
	}
}
