import javax.microedition.lcdui.Image;

/**
 * One sprite definition read from /a.bin by GameMain.loadLevelData, with its image (set by
 * CameraView.initLevel) and its hit-flash state.
 */
public final class Layer {
    int layerType;
    Image image;
    /** 4 bytes a module: x, y, width, height in the image. */
    byte[] regions;
    /** Per frame, 4 bytes a part: module, transform, dx, dy. */
    byte[][] cells;
    /** 8 bytes a frame: collision box left, top, right, bottom, then the hit box. */
    byte[] hitboxes;
    byte[] animLengths;
    /** Per animation, (frame, duration) pairs. */
    byte[][] animData;
    byte[] animFlags;
    /** 4 values an animation: dx, dy, accelX, accelY. */
    short[] data;
    boolean hitEffect;
    int hitFrame;
    int hitX;
    int hitY;

    /** The frame shown at the given step of an animation. */
    int frameFor(int anim, int step) {
        return animData[anim][step << 1] & 0xFF;
    }
}
