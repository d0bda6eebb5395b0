package unnamed;

/**
 * The base of Layout; it holds nothing of its own.
 */
public class Screen
{
}
