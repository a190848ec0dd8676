/**
 * Mutable holder for a rectangle's position, size and integer kind code; all fields start at zero.
 */
public class Rect
{
	public int x, y;
	public int width, height;
	public int kind;

	// Empty constructor
	public Rect()
	{
	}
}
