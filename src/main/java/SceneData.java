/**
 * The farm scene's state when a game starts; the canvas's scene state begins as a copy of it.
 */
public final class SceneData
{
    public static final byte[] startState = { 0, 0, 0, 0 };
}
