/**
 * Moves one sprite through a tile map using coordinates with 8 fractional bits, and runs its
 * behaviour as a state machine whose state numbers index speed data and animation frames in its
 * layer. load reads a spawn record, picks the layer and enters the start state through setState,
 * which reloads speed, acceleration, frame and collision box. Each tick, move advances the
 * position in sub-steps, probes the box edges against tile type 3, snaps against those tiles and
 * caches the tile types it found. tick or tickIdle then read GameMain keys and those cached tiles
 * to choose the next state. hurtBy, overlaps, pushAside and onCaught handle contact with other
 * walkers and the hero.
 */
public final class Walker {
    /**
     * Supplies the per-state speed table, animation frames and hit boxes. load sets it, reset
     * clears it, and setState and computeBounds read it.
     */
    Layer layer;
    /**
     * Four bits from the spawn record. [0] mirrors horizontally and is toggled by setFacing and
     * switchMode, [1] mirrors vertically, and [3] enables pushAside and is cleared when state 12
     * becomes ready.
     */
    public boolean[] flags;
    // Collision box offsets relative to the position: left, top, right, bottom.
    private int[] bounds;
    private byte[] aux;
    /**
     * Position with 8 fractional bits: x >> 8 is the pixel column, so a spawn value of 100 becomes
     * 25600.
     */
    public int x;
    public int y;
    /**
     * Velocity in the same fixed-point units, spread over the sub-steps of one move call. setState
     * loads it from the state table.
     */
    public int dx;
    public int dy;
    /**
     * Frame used to index hitboxes in 8-byte entries. -1 means no frame, which leaves both boxes
     * empty.
     */
    public int frameIndex = 0;
    /**
     * Current state number. tick and tickIdle switch on it, and setState uses it to index
     * layer.data four entries at a time.
     */
    public int state = 1;
    public byte phase;
    public int frameStep;
    /**
     * Copied from the spawn record and used as the layer index. Only walkers with mode 0 or below
     * probe rows in scanHorizontal and can land in state 9.
     */
    public int mode;
    public int accelX;
    public int accelY;
    /**
     * Counts consecutive ticks with a side key held in states 0 and 10. It is cleared when the key
     * is released and by switchMode.
     */
    private int tickCounter = 0;
    public boolean moved;
    /**
     * Cleared by each setState. The tick methods wait for it to become true before leaving timed
     * states such as 4, 9 and 12.
     */
    public boolean ready;
    /**
     * Taken from the spawn record. hurtBy lowers it by 1 or 3 and picks the resulting state by
     * whether it has reached 0 or below.
     */
    public int penalty;
    /**
     * While this is nonzero, onCaught does nothing. onCaught sets it to 3 and reset clears it.
     */
    public int wait;
    /**
     * load sets its sign from record bit 4, switchMode sets it to -44 or 44 together with
     * flags[0], and setFacing negates it on each flip.
     */
    public int focusX = 44;
    public int focusY = -34;
    /**
     * Scratch space for this walker's hit box, filled by overlaps when this walker is the
     * attacker.
     */
    private int[] boundsCache;
    public int angle;
    private boolean alwaysNear;
    public boolean paused = false;
    public int inputBits;
    boolean reverse = false;
    /**
     * Remembers a fire press during states 3 and 11, so that the next ready re-enters state 3. It
     * is cleared when used.
     */
    private boolean attackQueued = false;
    /**
     * Tile types found at each box edge by the last move. move sets all four to -1 first, so -1
     * means that edge was not recorded.
     */
    private int topTile;
    private int bottomTile;
    private int leftTile;
    private int rightTile;
    private boolean started = false;
    /**
     * Set by randomizeDelay to a value from 10 to 29.
     */
    int randomDelay = 0;
    int spare = 0;
    
    /**
     * Allocates the four-slot arrays once. reset only clears them, so it relies on this
     * allocation.
     */
    public Walker() {
        this.flags = new boolean[4];
        this.bounds = new int[4];
        this.aux = new byte[4];
        this.boundsCache = new int[4];
    }
    
    /**
     * This clears layer, and setState and computeBounds dereference it, so load must run before
     * the next state change. inputBits becomes -1 here, not 0.
     */
    public final void reset() {
        this.layer = null;
        this.x = 0;
        this.y = 0;
        this.dx = 0;
        this.dy = 0;
        this.accelX = 0;
        this.accelY = 0;
        this.tickCounter = 0;
        for (int i = 0; i < 4; ++i) {
            this.flags[i] = false;
            this.bounds[i] = 0;
            this.aux[i] = 0;
            this.boundsCache[i] = 0;
        }
        this.frameIndex = 0;
        this.phase = 0;
        // state becomes 0 here, unlike the field default of 1.
        this.state = 0;
        this.frameStep = 0;
        this.mode = 0;
        this.inputBits = -1;
        this.moved = false;
        this.ready = false;
        this.wait = 0;
    }
    
    /**
     * Reads a spawn record starting at index i. The fields are mode, state, flag bits, penalty and
     * a byte whose bit 0 sets reverse. Two bytes are then skipped, and x and y follow as shorts at
     * offsets 7 and 9 from the start.
     */
    public final void load(final byte[] array, int i) {
        this.mode = array[i++];
        // mode is used directly as an index into layers, so it must be a valid index there.
        this.layer = CameraView.layers[this.mode];
        this.state = array[i++];
        final byte b2 = array[i++];
        this.flags[0] = ((b2 & 1) != 0); // horizontal flip
        this.flags[1] = ((b2 & 2) != 0); // vertical flip
        this.flags[2] = ((b2 & 4) != 0);
        this.flags[3] = ((b2 & 8) != 0);
        // Bit 4 selects the focusX sign. Bit 5 makes isNearPlayer always report this walker as
        // near.
        this.focusX = (((b2 & 16) != 0) ? -44 : 44);
        this.alwaysNear = ((b2 & 32) != 0);
        this.penalty = array[i++];
        this.reverse = ((array[i++] & 1) != 0);
        i++;
        i++;
        // Shifting left by 8 turns pixel coordinates into the fixed-point form. The i += 2 inside
        // the next call steps past the two bytes of x.
        this.x = GameMain.readShortAt(array, i) << 8;
        this.y = (GameMain.readShortAt(array, i += 2) << 8);
        // setState needs layer, which is assigned above, and loads speeds, frame and box for the
        // start state.
        this.setState(this.state, 1);
        this.started = false;
    }
    
    /**
     * Sets facing from the side keys held in keyPrev: bits 0x1010 set flags[0] with focusX -44,
     * and bits 0x2040 clear it with focusX 44. It then clears the hold counter and enters
     * nextState unless that is 7. Callers pass state + 1, so 0 leads to 1 and 10 leads to 11.
     */
    private void switchMode(final int nextState, final int speed) {
        final int keys = GameMain.keyPrev;
        if ((keys & 0x1010) != 0) {
            this.flags[0] = true;
            this.focusX = -44;
        }
        else if ((keys & 0x2040) != 0) {
            this.focusX = 44;
            this.flags[0] = false;
        }
        this.tickCounter = 0;
        if (nextState != 7) {
            this.setState(nextState, 1);
        }
    }
    
    /**
     * Runs one step of the state machine, driven by newly pressed keys and the tile cache filled
     * by move. States missing from the switch, and state 0, stay as they are. 13 and 15 run until
     * ready and then move to 14, and 14 lasts until the walker nears the map bottom. 19 is the
     * resting state that dispatches jumps, a special move that costs a life, state 17, or a fall.
     */
    public final void tick() {
        switch (this.state) {
            case 4: {
                if (this.ready) {
                    this.setState(20, 1);
                    break;
                }
                break;
            }
            case 6: {
                GameMain.showExitConfirm();
                break;
            }
            case 14: {
                // With mapHeight[0] of 20 tiles and tileH 16 the map is 320 pixels tall. This
                // fires once pixel y reaches 310, and then pins y to pixel row 319.
                if ((this.y >> 8) >= GameMain.mapHeight[0] * GameMain.tileH - 10) {
                    this.y = ((GameMain.mapHeight[0] * GameMain.tileH - 1) << 8);
                    this.setState(12, 1);
                    // Reaching the bottom also resets the grid counter, restores heroLife to 3 and
                    // zeroes all seven score digits.
                    GameMain.gridIndex = 0;
                    GameMain.heroLife = 3;
                    GameMain.scoreDigit1 = 0;
                    GameMain.scoreDigit0 = 0;
                    GameMain.scoreDigit2 = 0;
                    GameMain.scoreDigit3 = 0;
                    GameMain.scoreDigit4 = 0;
                    GameMain.scoreDigit5 = 0;
                    GameMain.scoreDigit6 = 0;
                    break;
                }
                break;
            }
            case 18: {
                if (this.ready) {
                    // A negative bossHealth, which also blocks every key test, sends state 18 to 6
                    // instead of 0.
                    if (GameMain.bossHealth < 0) {
                        this.setState(6, 1);
                        break;
                    }
                    this.setState(0, 1);
                    break;
                }
                break;
            }
            case 19: {
                // Jumps come first: big jump, then up. Both clear inputBits and set moved again,
                // after setState has just cleared it.
                if (bigJumpPressed(true)) {
                    this.setState(15, 1);
                    this.moved = true;
                    this.inputBits = 0;
                    GameMain.playSoundIndex(0);
                    break;
                }
                if (upPressed(true)) {
                    this.setState(13, 1);
                    this.moved = true;
                    this.inputBits = 0;
                    GameMain.playSoundIndex(0);
                    break;
                }
                // True only when bossHealth >= 0, no intro runs and key bit 0x2 is pressed.
                final boolean specialPressed = GameMain.bossHealth >= 0 && !GameMain.introRunning && (GameMain.keyPressed & 0x2) != 0x0;
                if (specialPressed) {
                    GameMain.animTick = 0;
                    GameMain.shake = false;
                    // heroLife never goes below 1. At 1 the press is used up without a state
                    // change, though animTick and shake are still reset.
                    if (GameMain.heroLife > 1) {
                        --GameMain.heroLife;
                        this.setState(4, 1);
                        this.inputBits = 0;
                        break;
                    }
                    break;
                }
                else {
                    if (downPressed(true)) {
                        this.setState(17, 1);
                        break;
                    }
                    // bottomTile holds the tile type one pixel below the box, as set by
                    // scanHorizontal(1, …). Any value but 3, including -1 when it was never
                    // probed, switches to 14.
                    if (this.bottomTile != 3) {
                        this.setState(14, 1);
                        break;
                    }
                    break;
                }
            }
            case 17: {
                if (this.ready) {
                    // topTile holds the tile type just above the box. While it is 3, state 17
                    // restarts itself instead of moving on.
                    if (this.topTile == 3) {
                        this.setState(17, 1);
                        break;
                    }
                    this.setState(19, 1);
                    break;
                }
                else {
                    // Until ready, a bottomTile other than 3 interrupts state 17 with a switch to
                    // 14.
                    if (this.bottomTile != 3) {
                        this.setState(14, 1);
                        break;
                    }
                    break;
                }
            }
            // move enters state 9 when a ground walker lands. Once ready, the walker rests in 19.
            case 9: {
                if (this.ready) {
                    this.setState(19, 1);
                    break;
                }
                break;
            }
            case 0: {
                break;
            }
            case 12: {
                // Once ready, this clears flags[3], which stops pushAside, and resets the same
                // game counters as reaching the map bottom.
                if (this.ready) {
                    this.flags[3] = false;
                    GameMain.showExitConfirm();
                    GameMain.gridIndex = 0;
                    GameMain.heroLife = 3;
                    GameMain.scoreDigit1 = 0;
                    GameMain.scoreDigit0 = 0;
                    GameMain.scoreDigit2 = 0;
                    GameMain.scoreDigit3 = 0;
                    GameMain.scoreDigit4 = 0;
                    GameMain.scoreDigit5 = 0;
                    GameMain.scoreDigit6 = 0;
                    break;
                }
                break;
            }
            case 15: {
                // State 15 here and state 13 below both hand over to 14 once ready.
                if (this.ready) {
                    this.setState(14, 1);
                    break;
                }
                break;
            }
            case 13: {
                if (this.ready) {
                    this.setState(14, 1);
                    break;
                }
                break;
            }
            case 20: {
                // gridIndex counts 1 to 40 over consecutive ticks while inputs are checked. The
                // 41st tick resets it and returns to 19. Here up is tested before the big jump, the
                // reverse of state 19.
                if (++GameMain.gridIndex > 40) {
                    GameMain.gridIndex = 0;
                    this.setState(19, 1);
                    break;
                }
                if (upPressed(true)) {
                    this.setState(13, 1);
                    this.inputBits = 0;
                    GameMain.playSoundIndex(0);
                    break;
                }
                if (bigJumpPressed(true)) {
                    this.setState(15, 1);
                    this.inputBits = 0;
                    GameMain.playSoundIndex(0);
                    break;
                }
                if (downPressed(true)) {
                    this.setState(17, 1);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * A second state machine over the same fields, using its own state numbers. 0 is the resting
     * state that dispatches input. Holding a side key for three ticks leads from 0 to 1 and from
     * 10 to 11. Fire enters 11 and 3, down enters 10, and 8, 13 and 14 end at the map bottom in
     * state 12. Most ground states switch to 8 once bottomTile is not 3.
     */
    public final void tickIdle() {
        switch (this.state) {
            case 4: {
                if (this.ready) {
                    this.setState(0, 1);
                    break;
                }
                break;
            }
            case 6: {
                GameMain.showExitConfirm();
                break;
            }
            // states 13 and 14 fall through to the ground check of state 8
            case 13:
                if (this.ready) {
                    this.setState(14, 1);
                    break;
                }
            case 14:
                // This is the same map-bottom check as in tick, but it resets no counters or
                // score. When it does not fire, state 14 continues into the identical check of
                // state 8, which then does not fire either.
                if ((this.y >> 8) >= GameMain.mapHeight[0] * GameMain.tileH - 10) {
                    this.y = ((GameMain.mapHeight[0] * GameMain.tileH - 1) << 8);
                    this.setState(12, 1);
                    break;
                }
            case 8:
                if ((this.y >> 8) >= GameMain.mapHeight[0] * GameMain.tileH - 10) {
                    this.y = ((GameMain.mapHeight[0] * GameMain.tileH - 1) << 8);
                    this.setState(12, 1);
                    break;
                }
                break;
            case 5: {
                if (this.ready) {
                    // As in tick, a negative bossHealth leads to state 6 instead of 0.
                    if (GameMain.bossHealth < 0) {
                        this.setState(6, 1);
                        break;
                    }
                    this.setState(0, 1);
                    break;
                }
                break;
            }
            case 11: {
                // A fire press in state 11 is only remembered. Losing the floor takes priority,
                // and the move to 3 waits for ready.
                if (firePressed()) {
                    this.attackQueued = true;
                }
                if (this.bottomTile != 3) {
                    this.setState(8, 1);
                    break;
                }
                if (this.ready) {
                    if (this.attackQueued) {
                        this.setState(3, 1);
                        this.attackQueued = false;
                        break;
                    }
                    this.setState(0, 1);
                    break;
                }
                break;
            }
            case 9:
                if (this.ready) {
                    this.setState(0, 1);
                    break;
                }
                break;
            case 0: {
                // The order sets priority: fire, then up, then down, then key 0x200, then
                // movement keys.
                if (firePressed()) {
                    GameMain.playSoundIndex(1);
                    this.setState(11, 1);
                    this.inputBits = 0;
                    break;
                }
                if (upPressed(true)) {
                    this.setState(13, 1);
                    this.moved = true;
                    this.inputBits = 0;
                    GameMain.playSoundIndex(0);
                    break;
                }
                if (downPressed(true)) {
                    this.setState(10, 1);
                    this.moved = true;
                    this.inputBits = 0;
                    break;
                }
                // Here the special key uses bit 0x200, spends bossHealth instead of heroLife, and
                // calls markMenuShown.
                final boolean specialPressed = GameMain.bossHealth >= 0 && !GameMain.introRunning && (GameMain.keyPressed & 0x200) != 0x0;
                if (specialPressed) {
                    GameMain.animTick = 0;
                    GameMain.shake = false;
                    // bossHealth never drops below 1 here; at 1 the press does nothing.
                    if (GameMain.bossHealth > 1) {
                        --GameMain.bossHealth;
                        GameMain.markMenuShown();
                        this.setState(4, 1);
                        this.inputBits = 0;
                        break;
                    }
                    break;
                }
                else {
                    // A side key held in keyPrev on three ticks in a row counts 1, 2, 3, and on
                    // the third tick switchMode enters state 1. Any tick without the key clears
                    // the count.
                    if (this.sideKey(true)) {
                        if (++this.tickCounter > 2) {
                            this.switchMode(this.state + 1, 44);
                            this.inputBits = 0;
                            return;
                        }
                    }
                    else {
                        this.tickCounter = 0;
                    }
                    // A fresh press in keyPressed turns the walker toward the side reported by
                    // leftHeld and restarts state 0. That reloads the speed table with the new
                    // flip.
                    if (this.sideKey(false)) {
                        this.setFacing(leftHeld());
                        this.setState(this.state, 1);
                        this.inputBits = 0;
                        return;
                    }
                    // Because of the short-circuit, the extra probe one pixel below runs only when
                    // bottomTile is already 3, and it refreshes bottomTile.
                    if (this.bottomTile != 3 || !this.scanHorizontal(1, true)) {
                        this.setState(8, 1);
                        break;
                    }
                    break;
                }
            }
            // State 1 lasts while a side key stays held and bottomTile is 3.
            case 1: {
                if (!this.sideKey(true)) {
                    this.setState(0, 1);
                    break;
                }
                if (this.bottomTile != 3) {
                    this.setState(8, 1);
                    break;
                }
                break;
            }
            case 3: {
                // Unlike state 11, state 3 also plays a sound for each queued fire press.
                if (firePressed()) {
                    GameMain.playSoundIndex(1);
                    this.attackQueued = true;
                }
                if (this.bottomTile != 3) {
                    this.setState(8, 1);
                    break;
                }
                if (this.ready) {
                    if (this.attackQueued) {
                        this.setState(3, 1);
                        this.attackQueued = false;
                        break;
                    }
                    this.setState(0, 1);
                    break;
                }
                break;
            }
            // These checks do not break, so a later match overrides an earlier one in the same
            // tick. For example, with bottomTile not 3 and down pressed, state 8 is replaced by
            // 10.
            case 2: {
                if (!this.sideKey(true)) {
                    this.setState(10, 1);
                    break;
                }
                if (this.bottomTile != 3) {
                    this.setState(8, 1);
                }
                if (this.upPressed(true)) {
                    this.setState(0, 1);
                }
                if (this.downPressed(true)) {
                    this.setState(10, 1);
                    break;
                }
                break;
            }
            case 12: {
                if (this.ready) {
                    this.flags[3] = false;
                    GameMain.showExitConfirm();
                    break;
                }
                break;
            }
            // Hold counting works as in state 0, but three held ticks lead to state 11 through
            // switchMode.
            case 10: {
                if (this.sideKey(true)) {
                    if (++this.tickCounter > 2) {
                        this.switchMode(this.state + 1, 44);
                        this.inputBits = 0;
                        return;
                    }
                }
                else {
                    this.tickCounter = 0;
                }
                if (this.sideKey(false)) {
                    this.setFacing(leftHeld());
                    this.setState(this.state, 1);
                    this.inputBits = 0;
                    return;
                }
                // Getting past the two returns above with a side key still held means the counter
                // is at 2 or less. This moves to state 2, and as in state 2, the checks below can
                // still replace it.
                if (this.sideKey(true)) {
                    this.setState(2, 1);
                }
                // Up leaves for 0 only when topTile is not 3.
                if (this.upPressed(true) && this.topTile != 3) {
                    this.setState(0, 1);
                }
                if (this.bottomTile != 3) {
                    this.setState(8, 1);
                    break;
                }
                break;
            }
        }
    }
    
    /**
     * With alwaysNear set the answer is always true. Otherwise this tests the pixel box
     * against the viewport, edges inclusive.
     */
    public static boolean isNearPlayer(final Walker walker) {
        if (walker.alwaysNear) {
            return true;
        }
        // Example: with scrollX 100 and screenWidth 240, a box from -8 to 8 at pixel x 345 has its
        // left edge at 337. That is at most 340, so the horizontal test passes.
        return (walker.x >> 8) + walker.bounds[0] <= CameraView.scrollX + GameMain.screenWidth && (walker.x >> 8) + walker.bounds[2] >= CameraView.scrollX && (walker.y >> 8) + walker.bounds[1] <= CameraView.scrollY + GameMain.screenHeight && (walker.y >> 8) + walker.bounds[3] >= CameraView.scrollY;
    }
    
    /**
     * Probes the left edge (dir -1) or the right edge (any other dir), one pixel further out when
     * outward is set. Rows are scanned from the bottom row upward.
     */
    private boolean scanVertical(final int dir, boolean outward) {
        final int px = this.x >> 8;
        int n2;
        if (dir == -1) {
            n2 = px + this.bounds[0];
            if (outward) {
                --n2;
            }
        }
        else {
            n2 = px + this.bounds[2];
            if (outward) {
                ++n2;
            }
        }
        int tx;
        // Integer division rounds toward zero, so without this check pixel column -5 would map to
        // tile column 0 instead of column -1 left of the map.
        if (n2 < 0) {
            tx = -1;
        }
        else {
            tx = n2 / GameMain.tileW;
        }
        // Rows run from the one holding the pixel just below the top edge down to the one holding
        // the bottom edge.
        final int n4 = ((this.y >> 8) + this.bounds[1] + 1) / GameMain.tileH;
        final int n5 = ((this.y >> 8) + this.bounds[3]) / GameMain.tileH;
        int tile = 0;
        for (int n6 = n5; n6 >= n4; --n6) {
            if ((tile = GameMain.getTileType(tx, n6)) == 3) {
                // A type-3 tile with another type-3 tile directly above it, inside the box's rows,
                // is reported as type 4.
                if (n6 != n4 && GameMain.getTileType(tx, n6 - 1) == 3) {
                    tile = 4;
                }
                if (dir == -1 || (dir == 0 && this.flags[0])) {
                    // Snapping left puts the left edge at (tx + 1) * tileW, so with tileW 16 and
                    // tile column 5 it lands on pixel 96. Snapping right puts the right edge on
                    // pixel tx * tileW - 1.
                    this.x = (tx + 1) * GameMain.tileW - this.bounds[0] << 8;
                }
                else {
                    this.x = tx * GameMain.tileW - 1 - this.bounds[2] << 8;
                }
                // Setting outward here records a hit even for an inward probe.
                outward = true;
                break;
            }
        }
        // Only dir -1 and dir 1 store a result; any other dir just returns.
        if (outward) {
            if (dir == -1) {
                this.leftTile = tile;
            }
            else if (dir == 1) {
                this.rightTile = tile;
            }
        }
        // tile holds the last type read. With no hit that is the type from the top row, and it
        // still counts as true when it is above 3.
        if (tile >= 3) {
            return true;
        }
        return false;
    }
    
    /**
     * Probes the top edge row (dir -1) or the bottom edge row across every column the box spans.
     * Walkers with mode > 0 never probe, so topTile and bottomTile keep their previous value,
     * which is -1 after move.
     */
    private boolean scanHorizontal(final int dir, boolean outward) {
        if (this.mode > 0) {
            return false;
        }
        // Columns span from the tile holding the left edge to the tile holding the right edge,
        // inclusive.
        final int tx = ((this.x >> 8) + this.bounds[0]) / GameMain.tileW;
        final int n = ((this.x >> 8) + this.bounds[2]) / GameMain.tileW;
        final int n2 = this.y >> 8;
        int edge;
        if (dir == -1) {
            edge = n2 + this.bounds[1];
            if (outward) {
                --edge;
            }
        }
        else {
            edge = n2 + this.bounds[3];
            if (outward) {
                ++edge;
            }
        }
        // Example: with tileH 16 and a downward hit in tile row 10, the bottom edge snaps to pixel
        // 159, so y becomes (159 - bounds[3]) << 8.
        final int ty = edge / GameMain.tileH;
        int tile = 0;
        for (int n3 = tx; n3 <= n; ++n3) {
            if ((tile = GameMain.getTileType(n3, ty)) == 3) {
                if (dir == -1) {
                    this.y = (ty + 1) * GameMain.tileH - this.bounds[1] << 8;
                }
                else {
                    this.y = ty * GameMain.tileH - 1 - this.bounds[3] << 8;
                }
                outward = true;
                break;
            }
        }
        if (outward) {
            if (dir == -1) {
                this.topTile = tile;
            }
            else {
                this.bottomTile = tile;
            }
        }
        // Unlike scanVertical, only type 3 counts as a hit here.
        if (tile == 3) {
            return true;
        }
        return false;
    }
    
    /**
     * Advances the position by dx and dy in sub-steps, stops motion at type-3 tiles and switches
     * state on landing or falling. When b is false and the walker is at rest, it returns false and
     * does no work. Afterwards the tile fields hold probe results for the tick methods.
     */
    public final boolean move(final boolean b) {
        if (!b && this.dx == 0 && this.dy == 0) {
            return false;
        }
        // Each sub-step stays shorter than a tile. Example: with tileW 16, dx 8192 (32 pixels)
        // gives 8192 / 16 = 512 and 512 >> 8 = 2, so n is 3 and each step is 2730, about 10.7
        // pixels.
        final int n = Math.max(Math.abs(this.dx / GameMain.tileW) >> 8, Math.abs(this.dy / GameMain.tileH) >> 8) + 1;
        int dx = this.dx / n;
        int dy = this.dy / n;
        // Marking every edge as unprobed lets the end of the method fill in only the edges that no
        // sub-step looked at.
        this.leftTile = -1;
        this.rightTile = -1;
        this.topTile = -1;
        this.bottomTile = -1;
        // Ground walkers in states 13 and 15 check the ceiling before moving. All other cases
        // check both walls, in an order set by flags[0], and cancel horizontal motion into a wall
        // already touched.
        if (this.mode <= 0 && (this.state == 15 || this.state == 13)) {
            this.scanHorizontal(-1, false);
        }
        else if (this.flags[0]) {
            if (this.scanVertical(-1, false)) {
                if (dx < 0) {
                    dx = 0;
                }
            }
            if (this.scanVertical(1, false) && dx > 0) {
                dx = 0;
            }
        }
        else {
            if (this.scanVertical(1, false)) {
                if (dx > 0) {
                    dx = 0;
                }
            }
            if (this.scanVertical(-1, false) && dx < 0) {
                dx = 0;
            }
        }
        // Each sub-step moves x before y, so a horizontal hit is resolved before the vertical
        // probe sees the new position.
        for (int i = 0; i < n; ++i) {
            this.x += dx;
            if (this.dx != 0) {
                boolean b2;
                if (this.dx > 0) {
                    b2 = this.scanVertical(1, false);
                }
                else {
                    b2 = this.scanVertical(-1, false);
                }
                if (b2) {
                    dx = 0;
                }
            }
            this.y = this.y + dy;
            if (this.dy != 0) {
                boolean b3;
                if (this.dy > 0) {
                    b3 = this.scanHorizontal(1, false);
                    if (b3) {
                        // A ground walker with floor under it lands in state 9. Otherwise, and
                        // always for modes above 0, whose probe returns false, state 14 is set.
                        // setState reloads this.dx and this.dy, which later sub-steps test, while
                        // the local step sizes stay unchanged.
                        if (this.mode < 1) {
                            this.setState(9, 1);
                        }
                        else {
                            this.setState(14, 1);
                        }
                    }
                    else {
                        this.setState(14, 1);
                    }
                }
                else {
                    b3 = this.scanHorizontal(-1, false);
                }
                // A hit stops vertical motion for the remaining sub-steps.
                if (b3) {
                    dy = 0;
                }
            }
        }
        // dy is 0 when vertical motion was stopped, or when this.dy was smaller than n and
        // truncated to 0. accelY is cleared only when moving down.
        if (dy == 0) {
            if (this.dy > 0) {
                this.accelY = 0;
            }
            this.dy = 0;
        }
        // Edges not probed during the move get a probe one pixel outward, so the tick methods see
        // what lies just beyond each edge. For modes above 0 the row fields stay -1.
        if (this.leftTile == -1) {
            this.scanVertical(-1, true);
        }
        if (this.rightTile == -1) {
            this.scanVertical(1, true);
        }
        if (this.topTile == -1) {
            this.scanHorizontal(-1, true);
        }
        if (this.bottomTile == -1) {
            this.scanHorizontal(1, true);
        }
        return true;
    }
    
    /**
     * Like each key test below, this returns false while bossHealth is negative or introRunning
     * is set. This one checks bit 0x8 of keyPressed.
     */
    private static boolean bigJumpPressed(final boolean b) {
        if (GameMain.bossHealth < 0 || GameMain.introRunning) {
            return false;
        }
        if ((GameMain.keyPressed & 0x8) != 0x0) {
            return true;
        }
        return false;
    }
    
    private static boolean firePressed() {
        if (GameMain.bossHealth < 0 || GameMain.introRunning) {
            return false;
        }
        if ((GameMain.keyPressed & 0x4020) != 0x0) {
            return true;
        }
        return false;
    }
    
    private static boolean downPressed(final boolean b) {
        if (GameMain.bossHealth < 0 || GameMain.introRunning) {
            return false;
        }
        if ((GameMain.keyPressed & 0x900) != 0x0) {
            return true;
        }
        return false;
    }
    
    private static boolean upPressed(final boolean b) {
        if (GameMain.bossHealth < 0 || GameMain.introRunning) {
            return false;
        }
        if ((GameMain.keyPressed & 0x404) != 0x0) {
            return true;
        }
        return false;
    }
    
    /**
     * Unlike the other key tests, this reads keyState rather than keyPressed or keyPrev.
     */
    private static boolean leftHeld() {
        if (GameMain.bossHealth < 0 || GameMain.introRunning) {
            return false;
        }
        if ((GameMain.keyState & 0x1010) != 0x0) {
            return true;
        }
        return false;
    }
    
    /**
     * held selects keyPrev (true) or keyPressed (false).
     */
    private static boolean sideKey(final boolean held) {
        if (GameMain.bossHealth < 0 || GameMain.introRunning) {
            return false;
        }
        final int keys = held ? GameMain.keyPrev : GameMain.keyPressed;
        if ((keys & 0x3050) != 0x0) {
            return true;
        }
        return false;
    }
    
    /**
     * Turning mirrors velocity, acceleration, focusX and the box, so motion carries on in the new
     * direction. The early return keeps an unchanged facing from flipping these values.
     */
    public final void setFacing(final boolean b) {
        if (this.flags[0] == b) {
            return;
        }
        this.flags[0] = b;
        this.dx = -this.dx;
        this.accelX = -this.accelX;
        this.focusX = -this.focusX;
        this.computeBounds();
    }
    
    /**
     * data holds four entries per state: dx, dy, accelX and accelY. State 5, for example, reads
     * data[20..23]. flags[0] mirrors dx and accelX; flags[1] mirrors dy and accelY. ready is
     * always cleared. State -1 leaves the box all zero.
     */
    final void setState(final int n, final int n2) {
        // ready resets on every entry, including re-entry into the same state, which restarts that
        // state's timing.
        this.ready = false;
        this.state = n;
        if (this.state == -1) {
            this.frameIndex = -1;
            this.frameStep = -1;
            this.computeBounds();
            return;
        }
        this.frameStep = 0;
        this.phase = 0;
        // frameIndex must be set before computeBounds, which reads the box for that frame.
        this.frameIndex = this.layer.frameFor(this.state, this.frameStep);
        this.moved = false;
        this.computeBounds();
        this.dx = this.layer.data[this.state << 2];
        if (this.flags[0]) {
            this.dx = -this.dx;
        }
        this.dy = this.layer.data[(this.state << 2) + 1];
        if (this.flags[1]) {
            this.dy = -this.dy;
        }
        this.accelX = this.layer.data[(this.state << 2) + 2];
        if (this.flags[0]) {
            this.accelX = -this.accelX;
        }
        this.accelY = this.layer.data[(this.state << 2) + 3];
        if (this.flags[1]) {
            this.accelY = -this.accelY;
        }
    }
    
    /**
     * Fills bounds from the first four bytes of the frame's 8-byte hitboxes entry. A mirrored
     * walker swaps and negates left and right so left stays the smaller value; for example, -4 and
     * 10 become -10 and 4. With no frame or no box table all four stay 0.
     */
    private int[] computeBounds() {
        for (int i = 0; i < 4; ++i) {
            this.bounds[i] = 0;
        }
        final byte[] boxes = this.layer.hitboxes;
        if (this.frameIndex != -1 && boxes != null) {
            this.bounds[1] = boxes[(this.frameIndex << 3) + 1];
            this.bounds[3] = boxes[(this.frameIndex << 3) + 3];
            if (this.flags[0]) {
                this.bounds[0] = (byte)(-boxes[(this.frameIndex << 3) + 2]);
                this.bounds[2] = (byte)(-boxes[this.frameIndex << 3]);
            }
            else {
                this.bounds[0] = boxes[this.frameIndex << 3];
                this.bounds[2] = boxes[(this.frameIndex << 3) + 2];
            }
        }
        return this.bounds;
    }
    
    final boolean nearX() {
        // 37376 is 146 << 8, so this holds while the horizontal gap to the hero is under 146
        // pixels.
        return Math.abs(this.x - CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex].x) < 37376;
    }
    
    final boolean nearY() {
        // 2560 is 10 << 8, so this allows a vertical gap of up to 10 pixels, inclusive.
        return Math.abs(this.y - CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex].y) <= 2560;
    }
    
    /**
     * Looks at the tile one pixel below the bottom edge, under the left edge when b is false or
     * the right edge when b is true, and returns true only for type 3. A right edge at or beyond
     * the map width returns false before any lookup.
     */
    public final boolean canStepForward(final boolean b) {
        int tx;
        final int n = ((tx = this.y >> 8) + this.bounds[3] + 1) / GameMain.tileH;
        byte tile = 0;
        if (!b) {
            tx = (this.x >> 8) + this.bounds[0];
        }
        else {
            tx = (this.x >> 8) + this.bounds[2];
            if (tx >= GameMain.mapWidth[0] * GameMain.tileW) {
                return false;
            }
        }
        tx /= GameMain.tileW;
        if ((tile = GameMain.getTileType(tx, n)) == 3) {
            return true;
        }
        return false;
    }
    
    public final void randomizeDelay() {
        // nextInt() % 20 lies between -19 and 19, so after abs and + 10 the delay is 10 to 29.
        this.randomDelay = Math.abs(GameMain.random.nextInt() % 20) + 10;
    }
    
    /**
     * Damages this walker from the player's attack and returns true only when findOverlap reports
     * a walker of mode 0 or below. Penalty then picks the state per mode. Modes 1, 2, 6, 7 and 8
     * go to 3 at zero or below and to 4 otherwise. Modes 5 and 10 go to 9 or 8, and mode 9 goes to
     * 6 or 5.
     */
    final boolean hurtBy(final Walker player) {
        final Walker hit = CameraView.findOverlap(this);
        // Only player states 3, 4 and 11 get past this check, although findOverlap above has
        // already run.
        if (player.state < 3 || (player.state > 4 && player.state < 11) || player.state > 11) {
            return false;
        }
        // A player in state 4 costs 3 penalty and sets a state before any overlap is known. If an
        // overlap follows, 3 more are taken and the state is set again below. Modes not listed
        // keep their current state.
        if (player.state == 4) {
            this.penalty -= 3;
            switch (this.mode) {
                case 6:
                case 7:
                case 1:
                case 2:
                case 8: {
                    if (this.penalty <= 0) {
                        this.setState(3, 1);
                        break;
                    }
                    this.setState(4, 1);
                    break;
                }
                case 5: {
                    if (this.penalty <= 0) {
                        this.setState(9, 1);
                        break;
                    }
                    this.setState(8, 1);
                    break;
                }
                case 10: {
                    if (this.penalty <= 0) {
                        this.setState(9, 1);
                        break;
                    }
                    this.setState(8, 1);
                    break;
                }
                case 9: {
                    if (this.penalty <= 0) {
                        this.setState(6, 1);
                        break;
                    }
                    this.setState(5, 1);
                    break;
                }
            }
        }
        if (hit == null) {
            return false;
        }
        if (hit.mode > 0) {
            return false;
        }
        // A mode-0 hit costs 3 penalty when the player is in state 4 and 1 otherwise. It starts
        // the layer's hit effect 6 pixels below the box top unless an effect is already running. A
        // negative mode sets penalty to 0 at once.
        switch (hit.mode) {
            case 0: {
                if (player.state == 4) {
                    this.penalty -= 3;
                }
                else {
                    --this.penalty;
                }
                final int x = this.x >> 8;
                final int y = (this.y >> 8) + this.bounds[1] + 6;
                if (!this.layer.hitEffect) {
                    this.layer.hitEffect = true;
                    this.layer.hitFrame = 0;
                    this.layer.hitX = x;
                    this.layer.hitY = y;
                    break;
                }
                break;
            }
            default: {
                this.penalty = 0;
                break;
            }
        }
        // Example: with penalty 4, mode 1 and the player in state 4, the first block drops penalty
        // to 1 and sets state 4. A mode-0 hit then drops it to -2, and this sets state 3.
        switch (this.mode) {
            case 6:
            case 7:
            case 1:
            case 2:
            case 8: {
                if (this.penalty <= 0) {
                    this.setState(3, 1);
                    break;
                }
                this.setState(4, 1);
                break;
            }
            case 5: {
                if (this.penalty <= 0) {
                    this.setState(9, 1);
                    break;
                }
                this.setState(8, 1);
                break;
            }
            case 10: {
                if (this.penalty <= 0) {
                    this.setState(9, 1);
                    break;
                }
                this.setState(8, 1);
                break;
            }
            case 9: {
                if (this.penalty <= 0) {
                    this.setState(6, 1);
                    break;
                }
                this.setState(5, 1);
                break;
            }
        }
        return true;
    }
    
    private int[] getBounds() {
        if (this.bounds == null) {
            this.computeBounds();
        }
        return this.bounds;
    }
    
    /**
     * When flags[3] is set and the y values differ by no more than this box's height, keeps the
     * hero out of this walker's box horizontally.
     */
    final void pushAside() {
        if (!this.flags[3]) {
            return;
        }
        final Walker player = CameraView.sprites[GameMain.levelIndex][GameMain.heroIndex];
        if (Math.abs(this.y - player.y) > this.bounds[3] - this.bounds[1] << 8) {
            return;
        }
        if (this.x > player.x) {
            // n is the hero x at which its right edge touches this walker's left edge. An overlap
            // of up to 8 pixels (2048) snaps the hero to n. A deeper one moves the hero left by 8
            // pixels plus its own dx instead.
            final int n = this.x + (this.bounds[0] - player.getBounds()[2] << 8);
            if (player.x > n) {
                if (player.x - n > 2048) {
                    player.x -= 2048 + player.dx;
                    return;
                }
                player.x = n;
            }
            return;
        }
        // Mirror case for a hero to the right or at the same x. A deep overlap pushes it right by
        // 8 pixels minus its dx.
        final int n = this.x + (this.bounds[2] - player.getBounds()[0] << 8);
        if (player.x < n) {
            if (n - player.x > 2048) {
                player.x += 2048 - player.dx;
                return;
            }
            player.x = n;
        }
    }
    
    /**
     * Tests attacker's hit box against this walker's collision box. Only attacker.boundsCache is
     * written.
     */
    final boolean overlaps(final Walker attacker) {
        final byte[] boxes = attacker.layer.hitboxes;
        for (int i = 0; i < 4; ++i) {
            attacker.boundsCache[i] = 0;
        }
        // The second four bytes of each frame's box entry hold the hit box.
        if (attacker.frameIndex != -1 && boxes != null) {
            attacker.boundsCache[1] = boxes[(attacker.frameIndex << 3) + 4 + 1];
            attacker.boundsCache[3] = boxes[(attacker.frameIndex << 3) + 4 + 3];
            if (attacker.flags[0]) {
                attacker.boundsCache[0] = -boxes[(attacker.frameIndex << 3) + 4 + 2];
                attacker.boundsCache[2] = -boxes[(attacker.frameIndex << 3) + 4];
            }
            else {
                attacker.boundsCache[0] = boxes[(attacker.frameIndex << 3) + 4];
                attacker.boundsCache[2] = boxes[(attacker.frameIndex << 3) + 4 + 2];
            }
        }
        final int[] boundsCache = attacker.boundsCache;
        // A hit box with equal left and right never overlaps. That includes the all-zero box left
        // when there is no frame.
        if (boundsCache[0] != boundsCache[2]) {
            final int[] ownBounds = this.getBounds();
            // relX and relY put the attacker in this walker's pixel frame, so both boxes compare
            // as offsets from the same origin.
            final int relX = attacker.x - this.x >> 8;
            final int relY = attacker.y - this.y >> 8;
            // Both tests are inclusive, so boxes that only touch at an edge count as overlapping.
            if (relX + boundsCache[0] > ownBounds[2] || relY + boundsCache[1] > ownBounds[3]) {
                return false;
            }
            if (relX + boundsCache[2] >= ownBounds[0] && relY + boundsCache[3] >= ownBounds[1]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Ignored while wait is nonzero, and wait is not counted down here. At bossHealth 0 or
     * below the state becomes 6 and wait is left unchanged.
     */
    final void onCaught(final int n) {
        if (this.wait != 0) {
            return;
        }
        --GameMain.bossHealth;
        GameMain.markMenuShown();
        // Example: bossHealth 2 drops to 1, enters state 5 and blocks further catches with wait 3.
        // From 1 it drops to 0 and enters state 6.
        if (GameMain.bossHealth > 0) {
            this.setState(5, 1);
            this.wait = 3;
            return;
        }
        this.setState(6, 1);
    }
}
