/*
 * Declares what a screen exposes: its canvas state, a direction, per-unit values, labels and text,
 * an index, and reset, update, render, input and done calls.
 */
package unnamed;

public interface GameScreen
{
	BaseCanvas getState();
	void setState(BaseCanvas state);
	byte getDirection();
	boolean isActive();
	int getCount();
	int[] getValues();
	int[] getValuesFor(int unit);
	String getLabel(int unit);
	String getText(int unit);
	int getIndex();
	void setIndex(int index);
	void reset();
	void update();
	void render();
	void handleInput();
	boolean isDone();
}
