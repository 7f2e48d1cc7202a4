/*
 * Turns each level's actor records, stored as byte arrays, into Walker objects, runs those walkers
 * every frame, draws them relative to a scrolling camera, and moves the camera. loadLevelData must
 * run first: it splits a level's bytes into 19-byte records and builds the offset, bounds and
 * walker tables. initLevel then restores the records from their backup and gives every record a
 * walker. After that, updateSprites spawns walkers from a shared pool of 100 as record bounds come
 * into view and releases them as they leave. drawSprites paints visible walkers and advances their
 * animations, while updateSprites runs per-mode state machines, scrolls toward a followed sprite
 * and handles the level exit. All state is static and indexed by GameMain.levelIndex, so each call
 * acts on the current level.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Every member except the constructor and updateSprites is static, so the pool, camera and
 * per-level tables are shared by every instance; an instance is needed only to fill the pool and
 * to call updateSprites.
 */
public final class CameraView {
    /**
     * Camera top-left in whole pixels. Walker positions are 8-bit fixed point, so drawSprites and
     * updateSprites shift them right by 8 before subtracting these values.
     */
    static int scrollX = 0;
    static int scrollY = 0;
    /**
     * Reusable walkers handed out by spawnSprite. slotIndex and slotUsed run parallel to this
     * array, with one entry per pool slot.
     */
    private static Walker[] actors = new Walker[100];
    /**
     * Record index a pool slot was last given to, or -1 after the constructor or resetSlots.
     * updateSprites searches it for the record being released to find which slot to free.
     */
    private static short[] slotIndex = new short[100];
    private static boolean[] slotUsed = new boolean[100];
    /**
     * Per-level table of live walkers, one entry per 19-byte record; null means the record has no
     * walker at present. Entry 0 is reset in initLevel and is never released by updateSprites or
     * restoreLevelState.
     */
    static Walker[][] sprites = new Walker[6][];
    /**
     * updateSprites never releases an off-screen walker equal to this one, and restoreLevelState
     * clears its visible flag.
     */
    private static Walker anchor = new Walker();
    /**
     * Number of whole 19-byte records per level, set by loadLevelData; every per-level loop in
     * this class runs up to this count.
     */
    static int[] spriteCounts = new int[6];
    /**
     * initLevel binds an image to each layer by layerType, and resetSlots clears those images;
     * walkers draw through their own layer reference.
     */
    static Layer[] layers;
    /**
     * Live record bytes for each of the six levels. Walkers load from this array, and
     * updateSprites writes packed flags back into it when a walker is released.
     */
    private static byte[][] sceneData = new byte[6][];
    /**
     * Level bytes exactly as loaded. initLevel copies them over sceneData and sceneCopy, so every
     * start of a level begins from the same records.
     */
    private static byte[][] sceneBackup = new byte[6][];
    /**
     * Snapshot of sceneData taken by initLevel. restoreLevelState copies it back, which undoes any
     * flag write-backs made since then.
     */
    private static byte[][] sceneCopy = new byte[6][];
    /**
     * Byte offset of each record, which is always the record index times 19.
     */
    private static int[][] spriteOffsets = new int[6][];
    /**
     * Per record, four values read from bytes 9 to 16. updateSprites compares values 0 and 1 with
     * the view's right and bottom edges, and values 2 and 3 with its left and top edges.
     */
    private static int[][][] spriteBounds = new int[6][][];
    /**
     * Frames of vertical shake still to run; each frame moves scrollY by 4 pixels, and the
     * direction alternates.
     */
    private static int shakeY;
    /**
     * Frames of horizontal shake still to run; each frame moves scrollX by 2 pixels, and the
     * direction alternates.
     */
    private static int shakeX;
    /**
     * Set when a mode 5, 9 or 10 walker finishes its final state. An odd level needs it before
     * reaching the right edge can advance the game, and updateSprites clears it when that advance
     * happens.
     */
    static boolean pendingAdvance = false;

    /**
     * Filling the pool here is needed before spawnSprite runs, because spawnSprite calls reset on
     * pool entries. Since the arrays are static, each construction replaces every pool entry and
     * marks all slots free.
     */
    public CameraView() {
        for (int i = 0; i < 100; ++i) {
            CameraView.actors[i] = new Walker();
            CameraView.slotIndex[i] = -1;
            CameraView.slotUsed[i] = false;
        }
    }

    /**
     * Takes the first free walker from the fixed pool of 100, ties it to record n and loads it
     * from that record. At most 100 pooled walkers can be live at once. With no free slot, walker
     * stays null and the load call throws NullPointerException.
     */
    private static Walker spawnSprite(final int n) {
        final int levelIndex = GameMain.levelIndex;
        Walker walker = null;
        int i = 0;
        // A linear scan from slot 0, so the lowest free slot is reused first. The slot is marked
        // used and given its record index before its walker is reset.
        while (i < 100) {
            if (!CameraView.slotUsed[i]) {
                CameraView.slotIndex[i] = (short)n;
                CameraView.slotUsed[i] = true;
                CameraView.actors[i].reset();
                walker = CameraView.actors[i];
                break;
            }
            ++i;
        }
        // The walker goes into the current level's table before load is called, and load reads the
        // record at that record's offset; for example, record 3 is read from offset 57.
        CameraView.sprites[levelIndex][n] = walker;
        CameraView.sprites[levelIndex][n].load(CameraView.sceneData[levelIndex], CameraView.spriteOffsets[levelIndex][n]);
        return walker;
    }

    /**
     * Ends a level's use of the pool. It releases layer images and drops walkers with record index
     * above 3 and angle 0 from the table. It also marks every pool slot free. Pooled walkers are
     * not reset here, because spawnSprite resets each one when it is reused. The first four
     * records, and records whose walker has a non-zero angle (including those created with angle 1
     * in loadLevelData), keep their walkers.
     */
    public static void resetSlots() {
        final int levelIndex = GameMain.levelIndex;
        // The null check lets this run before layers has been assigned.
        if (CameraView.layers != null) {
            for (int i = 0; i < CameraView.layers.length; ++i) {
                CameraView.layers[i].image = null;
            }
        }
        // A level's table stays null until loadLevelData has run for that level.
        if (CameraView.sprites[levelIndex] != null) {
            for (int j = 0; j < CameraView.spriteCounts[levelIndex]; ++j) {
                if (CameraView.sprites[levelIndex][j] != null && j > 3 && CameraView.sprites[levelIndex][j].angle == 0) {
                    CameraView.sprites[levelIndex][j] = null;
                }
            }
        }
        // Freeing every slot, not only those of the dropped walkers, leaves the whole pool free
        // for initLevel to spawn a walker for each null record.
        for (int k = 0; k < 100; ++k) {
            CameraView.slotIndex[k] = -1;
            CameraView.slotUsed[k] = false;
        }
    }

    /**
     * Prepares the current level; it must run after loadLevelData and after layers is assigned.
     * The steps run in a fixed order: images are bound to layers by type, the record bytes are
     * restored from sceneBackup, each existing walker reloads from its record, each remaining
     * record gets a pooled walker, and the hero's move(true) runs. The restore has to come before
     * the loads; otherwise walkers would reload flags written back during an earlier attempt.
     */
    public static void initLevel() {
        final int levelIndex = GameMain.levelIndex;
        for (int i = 0; i < CameraView.layers.length; ++i) {
            final Layer layer = CameraView.layers[i];
            // Layer types other than the ten listed keep whatever image they already hold, which
            // is null after resetSlots.
            switch (layer.layerType) {
                case 16:
                    layer.image = GameMain.imgBoss3;
                    break;
                case 17:
                    layer.image = GameMain.imgBoss2;
                    break;
                case 18:
                    layer.image = GameMain.imgBoss1;
                    break;
                case 19:
                    layer.image = GameMain.imgZei;
                    break;
                case 20:
                    layer.image = GameMain.imgBianFu;
                    break;
                case 21:
                    layer.image = GameMain.imgBing;
                    break;
                case 22:
                    layer.image = GameMain.imgZuan;
                    break;
                case 24:
                    layer.image = GameMain.imgTwo;
                    break;
                case 26:
                    layer.image = GameMain.imgMonkey;
                    break;
                case 29:
                    layer.image = GameMain.imgRenSingle;
                    break;
                default:
                    break;
            }
        }
        // Both the live bytes and the snapshot start from the pristine backup, and
        // restoreLevelState later returns to this same snapshot.
        System.arraycopy(CameraView.sceneBackup[levelIndex], 0, CameraView.sceneData[levelIndex], 0, CameraView.sceneBackup[levelIndex].length);
        System.arraycopy(CameraView.sceneBackup[levelIndex], 0, CameraView.sceneCopy[levelIndex], 0, CameraView.sceneBackup[levelIndex].length);
        // Record 0 always has a walker from loadLevelData, and it alone is reset before the reload
        // loop, so its load starts from a cleared walker.
        CameraView.sprites[levelIndex][0].reset();
        // Reloading returns every surviving walker to its record's values, including records 0 to
        // 3 and any walkers kept by resetSlots because their angle is not 0.
        for (int j = 0; j < CameraView.spriteCounts[levelIndex]; ++j) {
            final Walker walker = CameraView.sprites[levelIndex][j];
            if (walker != null) {
                walker.load(CameraView.sceneData[levelIndex], CameraView.spriteOffsets[levelIndex][j]);
            }
        }
        // After this loop every record has a walker, so the pool must hold one for each record
        // that was null. On its next call, updateSprites releases those whose bounds lie outside
        // the view.
        for (int k = 0; k < CameraView.spriteCounts[levelIndex]; ++k) {
            if (CameraView.sprites[levelIndex][k] == null) {
                spawnSprite(k);
            }
        }
        // heroIndex must name a record below spriteCounts; after the loop above, every such record
        // has a walker.
        CameraView.sprites[levelIndex][GameMain.heroIndex].move(true);
    }

    /**
     * Copies the first n bytes of array into new per-level buffers and splits them into 19-byte
     * records. Bytes past the last whole record stay in the buffers but form no record; for
     * example, n = 100 gives 5 records at offsets 0, 19, 38, 57 and 76, with 5 bytes left over.
     * The return value is always 0. initLevel must follow, because it fills sceneCopy and gives
     * the remaining records their walkers.
     */
    public static int loadLevelData(final byte[] array, final int n) {
        final int levelIndex = GameMain.levelIndex;
        CameraView.sceneBackup[levelIndex] = new byte[n];
        CameraView.sceneCopy[levelIndex] = new byte[n];
        CameraView.sceneData[levelIndex] = new byte[n];
        System.arraycopy(array, 0, CameraView.sceneData[levelIndex], 0, n);
        System.arraycopy(CameraView.sceneData[levelIndex], 0, CameraView.sceneBackup[levelIndex], 0, n);
        // each sprite record is 19 bytes long
        CameraView.spriteCounts[levelIndex] = n / 19;
        CameraView.spriteOffsets[levelIndex] = new int[CameraView.spriteCounts[levelIndex]];
        CameraView.spriteBounds[levelIndex] = new int[CameraView.spriteCounts[levelIndex]][];
        CameraView.sprites[levelIndex] = new Walker[CameraView.spriteCounts[levelIndex]];
        int n2 = 0;
        for (int i = 0; i < CameraView.spriteCounts[levelIndex]; ++i) {
            CameraView.spriteOffsets[levelIndex][i] = n2;
            // Records 0 to 3 always get a walker here, outside the pool. A later record gets one
            // only when its first byte is 2, and that walker is marked with angle 1. All other
            // records stay null until spawnSprite gives them a pooled walker.
            if (i < 4) {
                CameraView.sprites[levelIndex][i] = new Walker();
            }
            else if (CameraView.sceneData[levelIndex][i * 19] == 2) {
                (CameraView.sprites[levelIndex][i] = new Walker()).angle = 1;
            }
            // Each bound is a 16-bit value read by GameMain.readShortAt from the record at bytes
            // 9, 11, 13 and 15.
            CameraView.spriteBounds[levelIndex][i] = new int[4];
            CameraView.spriteBounds[levelIndex][i][0] = GameMain.readShortAt(CameraView.sceneData[levelIndex], n2 + 9);
            CameraView.spriteBounds[levelIndex][i][1] = GameMain.readShortAt(CameraView.sceneData[levelIndex], n2 + 11);
            CameraView.spriteBounds[levelIndex][i][2] = GameMain.readShortAt(CameraView.sceneData[levelIndex], n2 + 13);
            CameraView.spriteBounds[levelIndex][i][3] = GameMain.readShortAt(CameraView.sceneData[levelIndex], n2 + 15);
            n2 += 19;
        }
        return 0;
    }

    /**
     * Draws every visible walker of the current level and, when gameState is 7, advances its
     * animation. Walkers are visited from the highest record index down to 0, so lower indices are
     * painted later and appear on top. A walker is drawn only when flags[3] is set and it is
     * either in mode 0 or below or passes Walker.isNearPlayer. Each part sets its own clip, so the
     * clip is reset to the full screen at the end.
     */
    public static void drawSprites() {
        final int levelIndex = GameMain.levelIndex;
        for (int i = CameraView.spriteCounts[levelIndex] - 1; i >= 0; --i) {
            final Walker walker = CameraView.sprites[levelIndex][i];
            if (walker != null && walker.flags[3]) {
                if (walker.mode <= 0 || Walker.isNearPlayer(walker)) {
                    // Converts fixed point to screen pixels; for example, x = 12800 is pixel 50,
                    // and with scrollX 30 the walker's origin is at screen x 20.
                    final int baseX = (walker.x >> 8) - CameraView.scrollX;
                    final int baseY = (walker.y >> 8) - CameraView.scrollY;
                    final Layer layer = walker.layer;
                    final boolean flipX = walker.flags[0];
                    final boolean flipY = walker.flags[1];
                    final byte[] array = layer.cells[walker.frameIndex];
                    // The image size limits each region and also serves as the axis for reflecting
                    // source coordinates further down.
                    final int width = layer.image.getWidth();
                    final int height = layer.image.getHeight();
                    // each cell: region index, transform bits, x offset, y offset
                    for (int j = 0; j < array.length; j += 4) {
                        // Region index times 4 addresses a 4-byte {x, y, width, height} entry in
                        // layer.regions. All bytes are read unsigned, so region values run from 0
                        // to 255.
                        final int region = (array[j] & 0xFF) << 2;
                        int transform = array[j + 1] & 0xFF;
                        int srcX = layer.regions[region] & 0xFF;
                        int srcY = layer.regions[region + 1] & 0xFF;
                        int srcW = layer.regions[region + 2] & 0xFF;
                        int srcH = layer.regions[region + 3] & 0xFF;
                        // A region that runs past the image edge is trimmed. One that starts at or
                        // beyond the edge ends up with zero or negative size and is skipped by the
                        // test below.
                        if (srcX + srcW > width) {
                            srcW = width - srcX;
                        }
                        if (srcY + srcH > height) {
                            srcH = height - srcY;
                        }
                        if (srcW > 0 && srcH > 0) {
                            int drawX;
                            // Mirroring the walker negates the part's offset and toggles the
                            // matching transform bit, so a part flipped in the data and flipped
                            // again by the walker is drawn unflipped.
                            if (flipX) {
                                drawX = baseX - array[j + 2];
                                transform ^= 1;
                            }
                            else {
                                drawX = baseX + array[j + 2];
                            }
                            int drawY;
                            if (flipY) {
                                drawY = baseY - array[j + 3];
                                transform ^= 2;
                            }
                            else {
                                drawY = baseY + array[j + 3];
                            }
                            int drawW;
                            int drawH;
                            // bit 4 swaps axes, bits 1 and 2 mirror
                            if ((transform & 4) != 0) {
                                if ((transform & 1) == 0) {
                                    drawX -= srcH;
                                }
                                if ((transform & 2) != 0) {
                                    drawY -= srcW;
                                }
                                drawW = srcH;
                                drawH = srcW;
                            }
                            else {
                                if ((transform & 1) != 0) {
                                    drawX -= srcW;
                                }
                                if ((transform & 2) != 0) {
                                    drawY -= srcH;
                                }
                                drawW = srcW;
                                drawH = srcH;
                            }
                            int manipulation;
                            // The whole image is drawn offset so that only the chosen region falls
                            // inside the clip. When the image is mirrored, the region's position
                            // inside the drawn image moves as well, so srcX or srcY is reflected.
                            // Example: width 64, srcX 8, srcW 16 and transform 1 give srcX = 64 -
                            // 8 - 16 = 40, and the image is drawn at drawX - 40.
                            switch (transform) {
                                case 1:
                                    manipulation = 8192;
                                    srcX = width - srcX - srcW;
                                    break;
                                case 2:
                                    manipulation = 16384;
                                    srcY = height - srcY - srcH;
                                    break;
                                case 3:
                                    manipulation = 180;
                                    srcX = width - srcX - srcW;
                                    srcY = height - srcY - srcH;
                                    break;
                                // For transforms 4 to 7, source x and y are exchanged and
                                // reflected where the mirror bits call for it. manipulation stays
                                // 0 for these, so they take the plain drawImage call below.
                                case 4: {
                                    manipulation = 0;
                                    final int oldX = srcX;
                                    srcX = height - srcY - srcH;
                                    srcY = oldX;
                                    break;
                                }
                                case 5: {
                                    manipulation = 0;
                                    final int oldX = srcX;
                                    srcX = srcY;
                                    srcY = oldX;
                                    break;
                                }
                                case 6: {
                                    manipulation = 0;
                                    final int oldX = srcX;
                                    srcX = height - srcY - srcH;
                                    srcY = width - oldX - srcW;
                                    break;
                                }
                                case 7: {
                                    manipulation = 0;
                                    final int oldX = srcX;
                                    srcX = srcY;
                                    srcY = width - oldX - srcW;
                                    break;
                                }
                                default:
                                    manipulation = 0;
                                    break;
                            }
                            // Parts lying entirely above or below the screen are skipped, and
                            // parts crossing the top or bottom edge get a clip trimmed to the
                            // screen. Example: drawY = -5 and drawH = 20 give a clip from y 0 with
                            // height 15. Horizontal position is not tested here and is left to the
                            // clip.
                            if (drawY + drawH >= 0 && drawY < GameMain.screenHeight) {
                                if (drawY < 0) {
                                    GameMain.graphics.setClip(drawX, 0, drawW, drawH + drawY);
                                    GameMain.graphics.clipRect(drawX, 0, drawW, drawH + drawY);
                                }
                                else if (drawY + drawH > GameMain.screenHeight) {
                                    GameMain.graphics.setClip(drawX, drawY, drawW, GameMain.screenHeight - drawY);
                                    GameMain.graphics.clipRect(drawX, drawY, drawW, GameMain.screenHeight - drawY);
                                }
                                else {
                                    GameMain.graphics.setClip(drawX, drawY, drawW, drawH);
                                    GameMain.graphics.clipRect(drawX, drawY, drawW, drawH);
                                }
                                // manipulation 0 uses the ordinary Graphics call. The values 8192,
                                // 16384 and 180 from transforms 1, 2 and 3 go to
                                // GameMain.directGraphics, which takes the extra argument.
                                if (manipulation == 0) {
                                    GameMain.graphics.drawImage(layer.image, drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT);
                                }
                                else {
                                    GameMain.directGraphics.drawImage(layer.image, drawX - srcX, drawY - srcY, Graphics.TOP | Graphics.LEFT, manipulation);
                                }
                            }
                        }
                    }
                    // The hit spark is kept on the walker's layer rather than on the walker, so
                    // any walker drawn with that layer shows it. It is drawn through a 24 by 23
                    // pixel window starting 12 pixels left of and 6 pixels above hitX, hitY, with
                    // imgAttack shifted left 24 pixels per hitFrame. Each draw plays sound 1 and
                    // advances hitFrame, and the spark switches off once hitFrame passes 2.
                    final Layer effectLayer = walker.layer;
                    if (effectLayer.hitEffect) {
                        GameMain.playSoundIndex(1);
                        GameMain.graphics.setClip(effectLayer.hitX - CameraView.scrollX - 12, effectLayer.hitY - CameraView.scrollY - 6, 24, 23);
                        GameMain.graphics.drawImage(GameMain.imgAttack, effectLayer.hitX - 12 - CameraView.scrollX - effectLayer.hitFrame * 24, effectLayer.hitY - 6 - CameraView.scrollY, Graphics.TOP | Graphics.LEFT);
                        effectLayer.hitFrame++;
                        if (effectLayer.hitFrame > 2) {
                            effectLayer.hitEffect = false;
                        }
                    }
                    // Animation only advances while gameState is 7, so frames stay frozen in any
                    // other mode. A negative phase also pauses a walker's animation.
                    if (GameMain.gameState == 7) {
                        if (walker.frameIndex != -1 && walker.phase >= 0) {
                            walker.phase++;
                            final int anim = walker.state;
                            final int step = walker.frameStep;
                            final Layer animLayer = walker.layer;
                            // duration is the second byte of the two-byte animData entry for the
                            // current step. A state or step outside the tables gives -1, which the
                            // test below always passes, so the walker then steps every frame.
                            // Because phase is incremented first, a duration of 3 holds a step for
                            // three updates: phase goes 1, 2, 3 and advances on 3.
                            final byte duration = anim >= 0 && anim < animLayer.animLengths.length
                                    ? step >= 0 && step < animLayer.animLengths[anim] ? animLayer.animData[anim][(step << 1) + 1] : (byte) -1 : (byte) -1;
                            if (walker.phase >= duration) {
                                walker.frameStep++;
                                // At the end of a sequence, moved keeps the final step and
                                // otherwise the sequence wraps to 0. Either way ready is set, and
                                // the state machines in updateSprites use ready as "current
                                // animation finished".
                                if (walker.frameStep >= walker.layer.animLengths[walker.state]) {
                                    if (walker.moved) {
                                        walker.frameStep--;
                                    }
                                    else {
                                        walker.frameStep = 0;
                                    }
                                    walker.ready = true;
                                }
                                walker.frameIndex = walker.layer.frameFor(walker.state, walker.frameStep);
                                walker.phase = 0;
                            }
                        }
                    }
                }
            }
        }
        GameMain.graphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    }

    /**
     * Returns the first walker, scanning from the highest index down, that is visible, is not the
     * given walker, is in mode 0 or below, and is overlapped by the given walker. Returns null
     * when no walker qualifies. With several candidates, the one with the highest record index
     * wins.
     */
    static Walker findOverlap(final Walker walker) {
        final int levelIndex = GameMain.levelIndex;
        for (int i = CameraView.spriteCounts[levelIndex] - 1; i >= 0; --i) {
            final Walker walker2 = CameraView.sprites[levelIndex][i];
            if (walker2 != null && walker2.flags[3] && walker2 != walker && walker2.mode <= 0 && walker.overlaps(walker2)) {
                return walker2;
            }
        }
        return null;
    }

    /**
     * Runs one frame of simulation for the current level and then moves the camera. Each record,
     * from the highest index down, is first tested against the view. A record inside the view gets
     * a pooled walker if it has none. A walker outside the view is written back and released,
     * unless it is record 0, has flags[2] set, or equals anchor. Active walkers then count down
     * wait, move, integrate velocity and run the state machine for their mode. Camera following,
     * shake, clamping and the level exit run once afterwards.
     */
    public final void updateSprites() {
        final int levelIndex = GameMain.levelIndex;
        for (int i = CameraView.spriteCounts[levelIndex] - 1; i >= 0; --i) {
            Walker walker = CameraView.sprites[levelIndex][i];
            final int n4 = CameraView.scrollX;
            final int n5 = CameraView.scrollY;
            final int levelIndex2 = GameMain.levelIndex;
            // A rectangle overlap test between the view and the record's bounds, inclusive at the
            // edges. Example: scrollX 100, screenWidth 176, bounds left 250 and right 300. Since
            // 100 <= 300 and 276 >= 250, the record is in view horizontally.
            if (n4 <= CameraView.spriteBounds[levelIndex2][i][2] && n5 <= CameraView.spriteBounds[levelIndex2][i][3]
                    && n4 + GameMain.screenWidth >= CameraView.spriteBounds[levelIndex2][i][0] && n5 + GameMain.screenHeight >= CameraView.spriteBounds[levelIndex2][i][1]) {
                // A walker spawned here falls through and is updated in this same pass.
                if (walker == null) {
                    walker = spawnSprite(i);
                }
            }
            else if (walker != null && i > 0 && !walker.flags[2] && !walker.equals(CameraView.anchor)) {
                final int levelIndex3 = GameMain.levelIndex;
                // store the flags back into the sprite's scene record before dropping it
                final byte[] scene = CameraView.sceneData[levelIndex3];
                int offset = CameraView.spriteOffsets[levelIndex3][i];
                offset++;
                offset++;
                // packed stores flags[0] to flags[3] as bits 1, 2, 4 and 8, written to byte 2 of
                // the record. flags[2] is always false on this path, so bit 4 is never set here.
                // Example: flags[0] and flags[3] set give 1 + 8 = 9.
                byte packed = 0;
                if (walker.flags[0]) {
                    packed = 1;
                }
                if (walker.flags[1]) {
                    packed += 2;
                }
                if (walker.flags[2]) {
                    packed += 4;
                }
                if (walker.flags[3]) {
                    packed += 8;
                }
                scene[offset] = packed;
                // Freeing the slot whose slotIndex matches lets spawnSprite hand it out again. The
                // continue skips the update below, since the record no longer has a walker.
                CameraView.sprites[levelIndex3][i] = null;
                for (int j = 0; j < 100; ++j) {
                    if (CameraView.slotIndex[j] == i) {
                        CameraView.slotUsed[j] = false;
                        CameraView.actors[j].reset();
                        break;
                    }
                }
                continue;
            }
            if (walker != null) {
                // A walker runs only when it is visible, has a frame set, and is either in mode 0
                // or below or near the player. This is the same filter drawSprites uses, plus the
                // frame test.
                if (walker.flags[3] && walker.frameIndex != -1 && (walker.mode <= 0 || Walker.isNearPlayer(walker))) {
                    // wait counts down by one per active frame and never drops below 0 here.
                    if (walker.wait > 0) {
                        --walker.wait;
                    }
                    // Modes 0 to 10 call move(false) before velocity is applied. A walker in any
                    // other mode skips both move and a state machine but still integrates
                    // acceleration.
                    switch (walker.mode) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10: {
                            walker.move(false);
                            break;
                        }
                        default:
                            break;
                    }
                    // Velocity integrates acceleration every active frame. dy is capped at 4096,
                    // which is 16 pixels per frame in 8-bit fixed point; dx has no cap.
                    walker.dx += walker.accelX;
                    walker.dy += walker.accelY;
                    if (walker.dy > 4096) {
                        walker.dy = 4096;
                    }
                    switch (walker.mode) {
                        case 0: {
                            // Mode 0 uses tick on levels 0, 2 and 4 and tickIdle on all other
                            // levels.
                            if (GameMain.levelIndex != 0 && GameMain.levelIndex != 2 && GameMain.levelIndex != 4) {
                                walker.tickIdle();
                                break;
                            }
                            walker.tick();
                            break;
                        }
                        case 1: {
                            // Every mode from 1 to 10 begins with the same contact test: if the
                            // hero overlaps this walker while in state 0, 1, 2 or 10, onCaught(3)
                            // is called on the hero. Modes 5, 9 and 10 also catch the hero in
                            // states 3 and 11.
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 10)) {
                                player.onCaught(3);
                            }
                            // Mode 1's state machine, whose shape modes 2, 6, 7 and 8 repeat:
                            // state 0 chooses state 1 or 2, states 1, 2 and 4 return to 0, and
                            // state 3 clears the visible flag when its animation ends. Each case
                            // ends with continue, which ends this walker's update for the frame.
                            switch (walker.state) {
                                case 0:
                                    // If hurtBy reports a hit, the decision is skipped this frame.
                                    // Otherwise inputBits counts frames that are both ready and
                                    // nearX, and the choice is made on the seventh such frame,
                                    // once the count exceeds 6. The walker then enters state 2 if
                                    // the player is close and on the matching side, and otherwise
                                    // state 1 with a fresh randomDelay.
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            // Close means within 8192, which is 32 pixels
                                            // horizontally, and nearY. walker.x - player.x > 0
                                            // means the walker is right of the player, where
                                            // flags[0] must be false; on the left it must be true.
                                            // On this branch inputBits is not reset, and state 2
                                            // resets it when it finishes.
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    // range is 10240 (40 pixels) when mode is 1 and 8192 (32
                                    // pixels) otherwise. Finding the player in range and on the
                                    // flags[0] side sends the walker straight back to state 0.
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        // Otherwise the walker turns round and returns to state 0
                                        // when its counter runs out. A reverse walker counts spare
                                        // and turns after 32 frames. Any other walker turns when
                                        // inputBits passes randomDelay or when canStepForward
                                        // returns false for its current flags[0].
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                // States 2 and 4 return to state 0 when the animation reports
                                // ready, clearing inputBits so the next decision in state 0 again
                                // waits seven ready frames.
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(walker.state - 2, 1);
                                    }
                                    continue;
                                // Clearing flags[3] makes drawSprites, findOverlap and this loop
                                // skip the walker from then on. If it later leaves the view, its
                                // record is written back with bit 8 cleared.
                                case 3:
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 2 repeats mode 1 step for step, except that the range in state 1 is
                        // 8192.
                        case 2: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 10)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(walker.state - 2, 1);
                                    }
                                    continue;
                                case 3:
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 3 has no pushAside, no range test and no facing test. After seven
                        // ready, nearX frames in state 0 it always enters state 1 with a fresh
                        // randomDelay, and state 1 returns to 0 when ready.
                        case 3: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 10)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1:
                                    if (walker.ready) {
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 4 waits in state 0 until it is ready and nearX and the player is
                        // within 2048 (8 pixels) horizontally and nearY; it then enters state 1.
                        // When state 1 finishes, it plays sound 2, adds one to scoreDigit1 and
                        // clears flags[3].
                        case 4: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 10)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()
                                                && (Math.abs(walker.x - player.x) <= 2048 && walker.nearY())) {
                                            walker.setState(1, 1);
                                        }
                                    }
                                    continue;
                                case 1:
                                    if (walker.ready) {
                                        GameMain.playSoundIndex(2);
                                        GameMain.scoreDigit1++;
                                        walker.flags[3] = false;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 5 shares states 0 and 1 with mode 1. From state 2 it runs a fixed
                        // chain 3, 4, 5, 6, 7 and back to 0, moving one step each time the
                        // animation reports ready. State 8 feeds into that chain at 3, and state 9
                        // ends the walker.
                        case 5: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2
                                    || player.state == 10 || player.state == 3 || player.state == 11)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(3, 1);
                                    }
                                    continue;
                                case 3:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(4, 1);
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(5, 1);
                                    }
                                    continue;
                                case 5:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(6, 1);
                                    }
                                    continue;
                                case 6:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(7, 1);
                                    }
                                    continue;
                                case 7:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                case 8:
                                    if (walker.ready) {
                                        // inputBits rises only on ready frames, and once it
                                        // exceeds 3 the walker enters state 3.
                                        ++walker.inputBits;
                                        if (walker.inputBits > 3) {
                                            walker.setState(3, 1);
                                            walker.inputBits = 0;
                                        }
                                    }
                                    continue;
                                case 9:
                                    // Finishing the last state hides the walker and sets
                                    // pendingAdvance, which an odd level needs before reaching the
                                    // right edge can end it.
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                        CameraView.pendingAdvance = true;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 6 repeats mode 1, with the 8192 range in state 1.
                        case 6: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 10)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(walker.state - 2, 1);
                                    }
                                    continue;
                                case 3:
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 7 repeats mode 6.
                        case 7: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 10)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(walker.state - 2, 1);
                                    }
                                    continue;
                                case 3:
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 8 repeats mode 6.
                        case 8: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2 || player.state == 10)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(walker.state - 2, 1);
                                    }
                                    continue;
                                case 3:
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 9 shares states 0 and 1 with mode 1, and from state 2 it runs
                        // through 3 and 4 back to 0.
                        case 9: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2
                                    || player.state == 10 || player.state == 3 || player.state == 11)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(3, 1);
                                    }
                                    continue;
                                case 3:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(4, 1);
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                case 5:
                                    // When state 5 finishes, a penalty of 5, 20 or 52 sends the
                                    // walker to state 3, and any other value sends it to state 0.
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        if (walker.penalty != 5 && walker.penalty != 20 && walker.penalty != 52) {
                                            walker.setState(0, 1);
                                            continue;
                                        }
                                        walker.setState(3, 1);
                                    }
                                    continue;
                                case 6:
                                    // State 6 is mode 9's final state: the walker is hidden and
                                    // pendingAdvance is set.
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                        CameraView.pendingAdvance = true;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        // Mode 10 runs the chains 2, 3, 4, 5, 0 and 6, 7, 0, one step per finished
                        // animation. State 8 picks the next step by penalty, and state 9 ends the
                        // walker and sets pendingAdvance.
                        case 10: {
                            final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
                            if (player.overlaps(walker) && (player.state == 0 || player.state == 1 || player.state == 2
                                    || player.state == 10 || player.state == 3 || player.state == 11)) {
                                player.onCaught(3);
                            }
                            switch (walker.state) {
                                case 0:
                                    walker.pushAside();
                                    if (!walker.hurtBy(player)) {
                                        if (walker.ready && walker.nearX()) {
                                            walker.inputBits++;
                                            if (Math.abs(walker.x - player.x) <= 8192 && walker.nearY()
                                                    && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                                if (walker.inputBits > 6) {
                                                    walker.setState(walker.state + 2, 1);
                                                }
                                                continue;
                                            }
                                            if (walker.inputBits > 6) {
                                                walker.randomizeDelay();
                                                walker.setState(walker.state + 1, 1);
                                                walker.inputBits = 0;
                                            }
                                        }
                                    }
                                    continue;
                                case 1: {
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.nearX()) {
                                        int range = 8192;
                                        if (walker.mode == 1) {
                                            range = 10240;
                                        }
                                        if (Math.abs(walker.x - player.x) <= range && walker.nearY()
                                                && (walker.x - player.x > 0 ? !walker.flags[0] : walker.flags[0])) {
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            continue;
                                        }
                                        walker.inputBits++;
                                        if (walker.reverse) {
                                            ++walker.spare;
                                        }
                                        if (!walker.reverse && (walker.inputBits > walker.randomDelay || !walker.canStepForward(walker.flags[0]))
                                                || walker.reverse && walker.spare >= 32) {
                                            walker.setFacing(!walker.flags[0]);
                                            walker.setState(walker.state - 1, 1);
                                            walker.inputBits = 0;
                                            walker.spare = 0;
                                        }
                                    }
                                    continue;
                                }
                                case 2:
                                    walker.pushAside();
                                    walker.hurtBy(player);
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(3, 1);
                                    }
                                    continue;
                                case 3:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(4, 1);
                                    }
                                    continue;
                                case 4:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(5, 1);
                                    }
                                    continue;
                                case 5:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                case 6:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(7, 1);
                                    }
                                    continue;
                                case 7:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        walker.setState(0, 1);
                                    }
                                    continue;
                                case 8:
                                    if (walker.ready) {
                                        walker.inputBits = 0;
                                        // A penalty of 90, 57 or 20 leads to state 2, one of 85,
                                        // 55 or 5 leads to state 6, and any other value returns to
                                        // state 0. Example: penalty 55 fails the first test and
                                        // passes the second, giving state 6.
                                        if (walker.penalty != 90 && walker.penalty != 57 && walker.penalty != 20) {
                                            if (walker.penalty != 85 && walker.penalty != 55 && walker.penalty != 5) {
                                                walker.setState(0, 1);
                                                continue;
                                            }
                                            walker.setState(6, 1);
                                            continue;
                                        }
                                        walker.setState(2, 1);
                                    }
                                    continue;
                                case 9:
                                    if (walker.ready) {
                                        walker.flags[3] = false;
                                        CameraView.pendingAdvance = true;
                                    }
                                    continue;
                                default:
                                    continue;
                            }
                        }
                        default:
                            break;
                    }
                }
            }
        }
        // The camera follows the sprite at cameraIndex. The edge clamping and level-exit logic
        // below act on the hero.
        final Walker followed = CameraView.sprites[levelIndex][GameMain.cameraIndex];
        // The target puts the followed sprite 88 pixels from the left and 104 pixels from the top
        // of the view, shifted by its focusX and focusY. Example: x = 51200 (200 pixels), focusX 0
        // and scrollX 100 give a target of 112 and a delta of 12.
        final int targetX = (followed.x >> 8) - 88;
        final int targetY = (followed.y >> 8) - 104;
        final int deltaX = targetX + (followed.focusX - CameraView.scrollX);
        final int deltaY = targetY + (followed.focusY - CameraView.scrollY);
        // smoothScroll turns each gap into this frame's step and adds the sprite's own pixel
        // velocity when it points the same way, so the camera keeps moving with a moving sprite.
        CameraView.scrollX += smoothScroll(deltaX, followed.dx >> 8);
        CameraView.scrollY += smoothScroll(deltaY, followed.dy >> 8);
        // Shake alternates direction each frame: odd counts add and even counts subtract. A count
        // of 4 gives -4, +4, -4, +4, a net change of zero. Shake is applied after smoothing and
        // before clamping, so the map edges limit it.
        if (CameraView.shakeY > 0) {
            CameraView.scrollY += ((CameraView.shakeY % 2 == 1) ? 4 : -4);
            --CameraView.shakeY;
        }
        if (CameraView.shakeX > 0) {
            CameraView.scrollX += ((CameraView.shakeX % 2 == 1) ? 2 : -2);
            --CameraView.shakeX;
        }
        final int levelIndex5 = GameMain.levelIndex;
        // The left clamp runs before the right clamp. If the map is narrower than the screen, the
        // right limit is negative and, being applied last, decides scrollX.
        if (CameraView.scrollX < 0) {
            CameraView.scrollX = 0;
        }
        // 4096 in 8-bit fixed point is 16 pixels, so the hero is never left further
        // left than pixel 16.
        if (CameraView.sprites[levelIndex5][GameMain.heroIndex].x >> 8 < 16) {
            CameraView.sprites[levelIndex5][GameMain.heroIndex].x = 4096;
        }
        // The right scroll limit is map width in pixels minus screen width. Once the camera is
        // pinned there, the hero cannot pass 152 pixels into the view. Pushing against
        // that limit is what ends a level.
        if (CameraView.scrollX > GameMain.mapWidth[0] * GameMain.tileW - GameMain.screenWidth) {
            CameraView.scrollX = GameMain.mapWidth[0] * GameMain.tileW - GameMain.screenWidth;
            // The hero is pulled back to exactly 152 pixels into the view, converted to fixed
            // point by shifting left 8.
            if (CameraView.sprites[levelIndex5][GameMain.heroIndex].x >> 8 > CameraView.scrollX + 152) {
                CameraView.sprites[levelIndex5][GameMain.heroIndex].x = CameraView.scrollX + 152 << 8;
                // Even levels below 5 advance as soon as the edge is reached. Odd levels below 5
                // advance only after a mode 5, 9 or 10 walker has set pendingAdvance in its final
                // state. Level 5, the last of the six per-level slots, switches to gameState 23
                // instead.
                if (GameMain.levelIndex % 2 == 0 && GameMain.levelIndex < 5) {
                    ++GameMain.levelIndex;
                    GameMain.frameState = 0;
                    GameMain.gameState = 2;
                }
                else if (GameMain.levelIndex % 2 == 1 && GameMain.levelIndex < 5) {
                    // Advancing from an odd level also restores heroLife to 3, resets gridIndex
                    // and zeroes score digits 0 to 6; advancing from an even level keeps them.
                    // Without pendingAdvance nothing changes, and the hero stays pinned at the
                    // edge.
                    if (CameraView.pendingAdvance) {
                        ++GameMain.levelIndex;
                        CameraView.pendingAdvance = false;
                        GameMain.frameState = 0;
                        GameMain.gameState = 2;
                        GameMain.gridIndex = 0;
                        GameMain.heroLife = 3;
                        GameMain.scoreDigit1 = 0;
                        GameMain.scoreDigit0 = 0;
                        GameMain.scoreDigit2 = 0;
                        GameMain.scoreDigit3 = 0;
                        GameMain.scoreDigit4 = 0;
                        GameMain.scoreDigit5 = 0;
                        GameMain.scoreDigit6 = 0;
                    }
                }
                else {
                    GameMain.gameState = 23;
                }
            }
        }
        // Vertical clamping uses the same order as horizontal clamping but applies no limit to the
        // hero. A map shorter than the screen leaves a negative upper limit, which wins.
        if (CameraView.scrollY < 0) {
            CameraView.scrollY = 0;
        }
        if (CameraView.scrollY > GameMain.mapHeight[0] * GameMain.tileH - GameMain.screenHeight) {
            CameraView.scrollY = GameMain.mapHeight[0] * GameMain.tileH - GameMain.screenHeight;
        }
    }

    /**
     * Returns how far to move the camera this frame, given the remaining gap n and the followed
     * sprite's pixel velocity n2. A gap no larger in size than the velocity is returned whole.
     * Otherwise the gap, less the velocity when both point the same way, becomes a step of 1, 2 or
     * 4 by size (under 8, under 32, or larger), and the velocity is added back when it points the
     * same way as that step. Example: n = 40, n2 = 3 gives 37, hence 4, plus 3, returning 7; n =
     * -10, n2 = 0 returns -2.
     */
    private static int smoothScroll(final int n, final int n2) {
        int n3 = n;
        if (Math.abs(n) > Math.abs(n2)) {
            // n / n2 > 0 tests for matching signs. Because |n| > |n2| here, the quotient is never
            // 0 for values of the same sign. When n2 is 0 the subtraction is skipped.
            if (n2 != 0 && n / n2 > 0) {
                n3 = n - n2;
            }
            // n3 is never 0 here. With matching signs and |n| > |n2|, n - n2 keeps the sign of n,
            // and otherwise n3 is n itself, so the else branch only sees negative values.
            if (n3 > 0) {
                if (n3 < 8) {
                    n3 = 1;
                }
                else if (n3 < 32) {
                    n3 = 2;
                }
                else {
                    n3 = 4;
                }
                if (n2 > 0) {
                    n3 += n2;
                }
            }
            else {
                if (n3 > -8) {
                    n3 = -1;
                }
                else if (n3 > -32) {
                    n3 = -2;
                }
                else {
                    n3 = -4;
                }
                if (n2 < 0) {
                    n3 += n2;
                }
            }
        }
        return n3;
    }

    /**
     * Returns the current level's records to the snapshot taken by initLevel. Walkers above index
     * 0 with angle 0 are dropped from the table and their pool slots freed, and anchor is hidden.
     * Walkers that stay in the table are not reloaded here, so they keep their current fields
     * until something reloads them.
     */
    static void restoreLevelState(final boolean b) {
        final int levelIndex = GameMain.levelIndex;
        System.arraycopy(CameraView.sceneCopy[levelIndex], 0, CameraView.sceneData[levelIndex], 0, CameraView.sceneData[levelIndex].length);
        for (int i = 0; i < CameraView.spriteCounts[levelIndex]; ++i) {
            if (CameraView.sprites[levelIndex][i] != null && !CameraView.sprites[levelIndex][i].equals(CameraView.sprites) && i > 0 && CameraView.sprites[levelIndex][i].angle == 0) {
                CameraView.sprites[levelIndex][i] = null;
                // Only the slot flag is cleared; spawnSprite resets the walker when it hands that
                // slot out again.
                for (int j = 0; j < 100; ++j) {
                    if (CameraView.slotIndex[j] == i) {
                        CameraView.slotUsed[j] = false;
                        break;
                    }
                }
            }
        }
        // Clearing anchor's flags[3] keeps drawSprites and the update loop from acting on it.
        if (CameraView.anchor != null) {
            CameraView.anchor.flags[3] = false;
        }
    }
}
