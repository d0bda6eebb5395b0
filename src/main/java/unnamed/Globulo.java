package unnamed;

/**
 * A piece on the field: a globulo (type 0) or the ball (type 1). Positions and velocities are in
 * board units, 1 << 15 to 176 pixels, with 0,0 at the centre of the field.
 */
public final class Globulo
{
	public int x;
	public int y;
	public int vx;
	public int vy;
	public int radius;
	public int mass;

	/**
	 * The side (0 left, 1 right) while this globulo is the one aiming, else -1.
	 */
	public int team = -1;
	public int face = -1;
	public int moveFrame = -1;
	public long lastFrameTime;
	public int frameDelay;
	public boolean animating;
	public long nextBlinkTime = -1;
	public int type;

	/**
	 * Up to 2 draws the left side's sprites, more the right side's.
	 */
	public int size;

	/**
	 * The quarter turn the piece moves in: 0 right, 128 down, 256 left, 384 up.
	 */
	public int direction;

	public Globulo(int type)
	{
		this.type = type;
		// A globulo has radius 1400 and mass 2, the ball radius 500 and mass 1, so in a collision
		// the ball takes two thirds of the push.
		radius = (type == 0) ? 1400 : 500;
		mass = (type == 0) ? 2 : 1;
	}
}
