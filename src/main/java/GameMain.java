/*
 * Runs the whole game on one full-screen canvas. The constructor starts a worker thread that
 * repaints about every 70 ms, and paint dispatches on gameState to draw and advance each screen:
 * splash, CG, loading, menus, text pages, level start, play with its dialogue and HUD, and the
 * request result screens. Key callbacks store one bit per key in keyState, and paint turns that
 * into one-frame presses. Level tiles are drawn into an off-screen ring buffer that is patched
 * only along scrolled edges and copied out in up to four pieces. The Connector requests that
 * unlock play run on the worker thread in states 100 and 103, and the unlock count is kept in a
 * one-byte record store.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The constructor records the single instance in instance before it starts the worker thread, and
 * static helpers such as flushRepaint reach the canvas only through that field.
 */
public final class GameMain extends FullCanvas implements Runnable{
    
    private static GameMain instance;
    private Dialog net;
    private static String payHint1;
    private static String payHint2;
    public static int screenWidth = 320; //屏幕宽
    public static int screenHeight = 240; //屏幕高
    
    public static int   heroIndex;
    public static int   cameraIndex;
    /**
     * Splash phase set by run: 1 while the first splash image shows, 2 while the second shows and
     * paint tries to load the CG images.
     */
    private static int phase;
    /**
     * Each screen uses this as its own step counter. States 9 and 11 treat 0 as the frame that
     * repaints the full background, and draw on top of it in later frames.
     */
    public static int   frameState;     //帧状态
    /**
     * Frames left before the main menu reads input again. updateMenuCursor sets it to 6 on each
     * cursor move, and state 5 counts it down and resets frameState when it reaches 0.
     */
    private static int pauseTimer;
    
    /**
     * Pixel scroll of the story text (slideX) and the ending text (slideY). Each frame of state 22
     * or 23 adds one, and the text is drawn at y = screenWidth minus this value, so it rises one
     * pixel per frame.
     */
    private static int slideX=0;
    private static int slideY=0;
    /**
     * Column of the digit strip used for the lives counter. State 7 recomputes it from heroLife
     * after drawing, so a change in lives shows one frame later.
     */
    private static int heroFrame;
    /**
     * Frame of the special-move overlay strip. State 7 draws the overlay before it updates this
     * from animTick, so the drawn frame lags one tick behind.
     */
    private static int animFrame=0;
    
    public static int animTick=0;		//动画帧
    
    public static int gridIndex=0;
    private static int blinkTick = 0; //闪烁控制
    private static int blinkTick2 = 0; //闪烁控制2
    
    public static int scoreDigit0 = 0; //分数第一位
    public static int scoreDigit1 = 0; //分数第二位
    
    public static int scoreDigit2=0;
    public static int scoreDigit3=0;
    public static int scoreDigit4=0;
    public static int scoreDigit5=0;
    public static int scoreDigit6=0;
    
    /**
     * True while the special-move overlay draws its extra large frame, from animTick 8 through 13.
     */
    public static boolean shake=false;
    
    /**
     * Cursor index into currentMenu, kept within 1..currentMenu.length-3. When the row has
     * options, it never rests on an entry with bit 0x20000 set.
     */
    private static int menuIndex=1;
    public static Random random=new Random();
    private static CameraView stageObj;
    private static Font font;
    private static short fontHeight;
    public static Graphics graphics;
    private static Graphics bufferGraphics;
    private static DirectGraphics bufferDirectGraphics;
    public static DirectGraphics directGraphics;
    /**
     * Bit mask of the key now down, from keyCodeToMask. A press replaces the whole mask, so only
     * the latest key counts as held.
     */
    public static int keyState;
    /**
     * Bits that became set in keyState since the previous paint. It is computed at the start of
     * each paint, so every screen sees a press for exactly one frame.
     */
    public static int keyPressed;
    public static int keyPrev;
    /**
     * Bits of keys released before any paint saw them down. After that frame, paint clears
     * keyState, so a tap shorter than one frame still counts once.
     */
    private static int releasedKeys;
    /**
     * Frames during which keyPressed and keyRepeated ignore input. setPauseFrames sets it and run
     * lowers it by one per visible frame.
     */
    private static int inputLock;
    /**
     * Screen that paint draws and advances: 1 splash, 107 CG, 3 and 5 main menu, 6 loading, 4 menu
     * transition, 22 story, 2 level start, 7 play, 9 pause or exit prompt, 11 text pages, 23
     * ending story, 100 to 106 the request flow and ending text. The loop in run stops at 0.
     */
    public static int gameState=1;
    /**
     * hidden stops the repaints in run and in sleepFrames. paused skips the frame wait and blocks
     * sounds. hideNotify sets both and showNotify clears both.
     */
    private static boolean hidden;
    private static boolean paused;
    /**
     * Tile map of the current level as loaded by loadTileMap: two blocks of two bytes per cell.
     * The first block is the front layer; the second, starting at mapOffset[0], is the back layer.
     */
    private static byte[][] tileData = new byte[1][];
    public static int[] mapWidth;          // 每图宽（格子数）
    public static int[] mapHeight;         // 每图高
    private static int[] mapOffset;        // 图层数据偏移
    /**
     * Tiles per row of each tileset image, indexed [tileSet][0 front image, 1 back image]. Loading
     * step 12 fills it from image width divided by tileW.
     */
    private static int[][] tileCols = new int[3][2];
    private static Image imgRen;
    private static Image imgRen2;
    public static Image imgRenSingle ;
    public static Image imgBing;
    public static Image imgBianFu;
    public static Image imgZei;
    public static Image imgBoss1;
    public static Image imgBoss2;
    public static Image imgBoss3;
      
    
    /**
     * Boss health bar frames: levels 1 and 3 use entries 0 and 1 (levelIndex/2), and level 5 uses
     * entry 2.
     */
    private static Image[] hpBarImages = new Image[3];
    /**
     * Tileset images for tilesets 0..2. Slot 0 holds the front layer tiles and slot 1 the back
     * layer tiles; loadLevelImages loads them on demand.
     */
    private static Image[][] tileImages = new Image[3][2];

    public static Image imgAttack;   //攻击
    private static Image imgXiaoGuo;  //效果
    private static Image imgSudu;
    public static Image imgZuan;
    /**
     * Horizontal strip of digit glyphs, 10 px each. Digit d is drawn by placing the strip at x -
     * d*10 inside a 10-px clip.
     */
    private static Image imgDigits;
    private static Image imgCheng;
    private static Image imgMaohao;
    public static Image imgMonkey;
    public static Image imgTwo;
    /**
     * Off-screen ring buffer of map tiles, bufferWidth by bufferHeight. drawMap patches it along
     * scrolled edges and copies it to the screen.
     */
    private static Image mapBuffer;
    /**
     * Slot 0 holds the cover picture drawn behind the main menu. Slot 1 is a vertical strip of
     * menu labels, 14 px per entry, clipped so that only the current entry shows.
     */
    private static Image[] aImg = new Image[2]; //菜单
    private static Image imgMao;
    private static Image imgBbox;
    private static Image imgRed;
    private static Image imgJieshu;
    
    private static Image imgBei;
    private static Image imgSu;
    private static Image imgDuihua;
    
    private static Image imgTa;
    private static Image imgSan;
    private static Image imgWord;
    
    /**
     * Ring buffer size in pixels, rounded down to whole tiles and set in loading step 12. With
     * 320x240 and 16-px tiles, (320+32)&~15 = 352 and (240+32)&~15 = 272, which is 22 by 17 tiles.
     */
    private static int bufferWidth;
    private static int bufferHeight;
    /**
     * Tile size in pixels. loadTileMap replaces both with the values from the map file header, but
     * the ring buffer is sized with the values current at loading step 12.
     */
    public static int tileW=16;
    public static int tileH=16;
    /**
     * Tile columns and rows, inclusive, last drawn into mapBuffer. drawMap compares them with the
     * visible range so that it draws only the newly exposed edge.
     */
    private int cacheLeft;
    private int cacheRight;
    private int cacheTop;
    private int cacheBottom;
    public static int levelPhase=0;
    /**
     * Makes the next drawMap call redraw the whole visible tile range into the buffer, as level
     * start does after loading a new map.
     */
    public static boolean needRedraw = true;
    /**
     * Paging request for drawDialogText: 1 is next page, 2 is previous page, -1 is none. The next
     * draw consumes it.
     */
    private static byte pageCommand;
    private static String soundLabel = "";
    private static int stage;
    /**
     * Menu rows chosen by loadStageMenu. In each row, entries 1..length-3 are the selectable
     * items: the low 16 bits are the id passed to onMenuSelect, and bit 0x20000 hides the entry.
     * The last entry is picked automatically when a row has at most one item. Row 5 has the single
     * item 32, so it picks 33, which starts loading.
     */
    private static int[][] stageStrings={{39,1,2,3,4,5,39,36},{39,8,9,10,11,12,13,14,15,16,17,18,35,36},{3,19,21,35,36},{39,1,2,3,4,5,35,36},{39,26,28,27},{39,32,34,33},{39,29,31,30}};
    private static int[] currentMenu;
    /**
     * transitionType picks updateStage's mode: 2 runs the opening, 1 and 3 draw the menu, 0 only
     * sets frameState. transitionStep counts frames in modes 2 and 1.
     */
    private static int transitionType;
    private static int transitionStep;
    private static int titleTop;
    private static int titleBottom;
    /**
     * Menu entry picked by updateMenuCursor, or -1 when no pick is pending.
     */
    private static int selectedItem;
    /**
     * Number of selectable entries in currentMenu, counted by loadStageMenu. A value of 0 or 1
     * makes updateMenuCursor pick the row's last entry on its own.
     */
    private static int optionCount;
    private static int frameCounter;
    private long frameStart;
    /**
     * Loading step in state 6, from 0 to 16. The bar is 60*loadCount/16 px wide, so step 8 shows
     * 30 px.
     */
    private static int loadCount; 
    public static int levelIndex;
    /**
     * First text line that drawDialogText shows. It moves by 10 lines per page.
     */
    private static byte textOffset;
    /**
     * Set by drawDialogText when the text ended before the page was full; it blocks paging
     * forward.
     */
    private static boolean pageEnd;
    /**
     * Set when loading finishes. While it is nonzero, state 5 redraws the label of the entry under
     * the cursor whenever input is not held.
     */
    private static byte pendingTransition;
    /**
     * Item id that opened the text screen in state 11: 2 shows the sound setting, 3 the built-in
     * key help, 4 the help text from GameConfig.
     */
    private static byte menuAction;
    public static boolean introRunning=true;
    private static boolean gameOver;
    private static SoundTrack bgMusic;    //背景音乐
    private static SoundTrack cgMusic;   //CG音乐
    private GameConfig config;
    private static Image[] cgImages;
    /**
     * Unlock count read from record 1 of the record store, or 0 when the store is missing.
     * Starting the game needs unitsPerLevel <= saveLevel.
     */
    private static byte saveLevel;
    private static String storeUrl;
    private static String[] endingLines;
    private static String endingText;
    private static String channelCode;
    private int cfgCode = 0;
    private String helpText;
    /**
     * Trial flag from GameConfig. It is cleared when the game is already unlocked. Otherwise run
     * ends play after 1000 frames of state 7 by calling resetGame.
     */
    private static boolean demoMode;
    private int cfgLevels;
    private String hintLine1;
    private String hintLine2;
    /**
     * GameConfig's total count divided by its part count; saveLevel must reach this value before
     * the game can start. For example, 6 / 6 gives 1, so one successful request unlocks play.
     */
    private int unitsPerLevel;
    /**
     * Exit prompts left before showExitConfirm moves to state 103 instead. The main menu, the
     * trial counter and a cancel on screen 104 reset it to 3.
     */
    private static int idleFrames=3;
    /**
     * Step of level start in state 2: 0 wipes in, 1 loads the level, 7 wipes out, 8 enters play.
     */
    private int subState;
    /**
     * Width of each wipe bar. It grows to 16 during the wipe in and shrinks to -1 during the wipe
     * out.
     */
    private int wipeWidth;
    private int aliveTicks;
    /**
     * Hero and camera index each level starts from, indexed by levelIndex.
     */
    private int[] levelStarts = { 0, 0, 0, 0, 0, 0 }; 
    /**
     * One table per level index 0..5, fed to CameraView.loadLevelData during loading step 14.
     */
    private static byte[][] sceneTables = new byte[][]{{0, 0, 12, 0, 0, 0, 0, 0, 40, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, 110,
                0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -110, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12,
                0, 0, 0, 0, 0, -74, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -45, 0, -101, 0, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -31, 0, -126, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -17,
                0, 110, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, 23, 0, 110, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12,
                0, 0, 0, 0, 1, 110, 0, 110, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, -126, 0, 110, 0, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, -66, 0, 76, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, -26,
                0, 76, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, -6, 0, 76, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 2, 35, 0, 76, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, 75, 0, 76, 0, 0, 0, 0, 0, 0, 0,
                0, 4, 0, 12, 0, 0, 0, 0, 2, 95, 0, 76, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -121, 0, 76, 0,
                0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -26, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0,
                1, 2, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, 62, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 1, -66, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, 30, 0, -21, 0, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -106, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -86,
                0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -76, 0, 110, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12,
                0, 0, 0, 0, 2, -56, 0, -106, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, 65, 0, 120, 0, 0, 0, 0, 0,
                0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -106, 0, 120, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -86, 0,
                120, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -66, 0, 120, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 3, 65, 0, -21, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, 90, 0, -21, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 12, 0, 0, 0, 0, 3, 65, 0, 120, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -26, 0, -21,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, 5, 0, -71, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 4, 70, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, 90, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 4, 110, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -96, 0, 120, 0,
                0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -83, 0, -112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 4, (byte) 240, 0, -112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -16, 0, -112, 0, 0, 0, 0, 0,
                0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 30, 0, -112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 60, 0,
                -112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 90, 0, -112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 4, -98, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -78, 0, -16, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -58, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 60, 0, -16,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, -72, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 5, -35, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, 50, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 6, 77, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, -86, 0, -16, 0, 0,
                0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, -61, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6,
                -36, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 1, 0, (byte) 240, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 7, 30, 0, -96, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 70, 0, 112, 0, 0,
                0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 94, 0, 112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7,
                -79, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, -16, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 8, 45, 0, 80, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, 115, 0, 80, 0, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, -46, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, 101,
                0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, -35, 0, 112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12,
                0, 0, 0, 0, 8, -11, 0, 112, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, 32, 0, -16, 0, 0, 0, 0, 0,
                0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, 125, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 10, 40, 0,
                -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 11, 83, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 11, -78, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12, 5, 0, -16, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 12, 0, 0, 0, 0, 12, 112, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12,
                (byte) 240, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 13, 70, 0, -16, 0, 0, 0, 0, 0, 0, 0,
                0, 4, 0, 12, 0, 0, 0, 0, 13, 101, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 13, -124, 0,
                -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 13, -93, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 12, 0, 0, 0, 0, 0, 40, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 12, 15, 0, 0, 0, 1, -111, 0, -81, 0,
                0, 0, 0, 0, 0, 0, 0, 2, 0, 12, 15, 0, 0, 0, 1, -106, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 12, 15, 0, 0,
                0, 0, -6, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 12, 15, 0, 0, 0, 3, 78, 0, -111, 0, 0, 0, 0, 0, 0, 0, 0,
                3, 0, 12, 15, 0, 0, 0, 2, -81, 0, 100, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 12, 15, 0, 0, 0, 5, 5, 0, 115, 0,
                0, 0, 0, 0, 0, 0, 0, 3, 0, 12, 15, 0, 0, 0, 3, -38, 0, 65, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 12, 15, 0, 0,
                0, 4, 90, 0, 63, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 12, 15, 0, 0, 0, 4, -126, 0, 63, 0, 0, 0, 0, 0, 0, 0, 0,
                3, 0, 12, 15, 0, 0, 0, 5, 70, 0, -76, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 12, 10, 0, 0, 0, 6, 110, 0, -81, 0,
                0, 0, 0, 0, 0, 0, 0},
                {0, 0, 12, 0, 0, 0, 0, 0, 40, 0, -16, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -110, 0, -17, 0,
                0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -94, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0,
                1, -85, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, -11, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4,
                0, 12, 0, 0, 0, 0, 2, 64, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, 64, 0, -113, 0, 0, 0,
                0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -126, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2,
                -92, 0, 111, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -22, 0, 111, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 3, 55, 0, 111, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -121, 0, 111, 0, 0, 0,
                0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -47, 0, 111, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3,
                -15, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, 7, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 3, 89, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -85, 0, -65, 0, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -7, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, 82, 0,
                -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -122, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 4, -72, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -16, 0, -17, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 51, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 115, 0, -81,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 115, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 5, -69, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, -73, 0, -113, 0, 0, 0, 0, 0, 0, 0,
                0, 4, 0, 12, 0, 0, 0, 0, 5, -15, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, 54, 0, 127, 0,
                0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, 120, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0,
                6, -76, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, -6, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4,
                0, 12, 0, 0, 0, 0, 7, 23, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 85, 0, 95, 0, 0, 0,
                0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 121, 0, 95, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7,
                -103, 0, 95, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, -9, 0, 95, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 8, -126, 0, 79, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, -8, 0, 79, 0, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, 127, 0, 79, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, -27,
                0, 79, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, 10, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 6, 88, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, -92, 0, -17, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 12, 0, 0, 0, 0, 6, -16, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 39, 0, -33,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 103, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 7, -79, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, 72, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 8, 98, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, 15, 0, -17, 0, 0,
                0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, 33, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9,
                -53, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, -25, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 10, 74, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 10, -124, 0, -49, 0, 0, 0,
                0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 10, (byte) 240, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 11, 31, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 11, 113, 0, -65, 0, 0, 0, 0, 0, 0, 0,
                0, 4, 0, 12, 0, 0, 0, 0, 11, -65, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12, 16, 0, -17,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12, 66, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 12, 124, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12, -56, 0, -17, 0, 0, 0, 0, 0, 0, 0,
                0, 4, 0, 12, 0, 0, 0, 0, 13, 23, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 13, 113, 0, -17,
                0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 12, 0, 0, 0, 0, 0, 40, 0, -36, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 12, 20, 0, 0, 0, 0, -21, 0, -33, 0,
                0, 0, 0, 0, 0, 0, 0, 7, 0, 12, 20, 0, 0, 0, 1, 50, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 12, 20, 0, 0,
                0, 0, -66, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 12, 20, 0, 0, 0, 2, -106, 0, -33, 0, 0, 0, 0, 0, 0, 0,
                0, 8, 0, 12, 20, 0, 0, 0, 2, 120, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 12, 20, 0, 0, 0, 2, 100, 0, -33,
                0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 12, 20, 0, 0, 0, 2, -106, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 12, 20, 0,
                0, 0, 5, 100, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 12, 20, 0, 0, 0, 5, -56, 0, -33, 0, 0, 0, 0, 0, 0,
                0, 0, 7, 0, 12, 20, 0, 0, 0, 6, 50, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 12, 20, 0, 0, 0, 6, 100, 0,
                -33, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 12, 20, 0, 0, 0, 6, -86, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 12,
                20, 0, 0, 0, 6, -56, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 12, 20, 0, 0, 0, 7, 60, 0, -17, 0, 0, 0, 0,
                0, 0, 0, 0, 8, 0, 12, 20, 0, 0, 0, 7, 80, 0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 12, 20, 0, 0, 0, 8, 60,
                0, -17, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 12, 80, 0, 0, 0, 9, -56, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 12, 0, 0, 0, 0, 0, 40, 0, -46, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, 82, 0, -49, 0, 0,
                0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -126, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0,
                0, -64, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, 3, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4,
                0, 12, 0, 0, 0, 0, 0, -100, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 0, -40, 0, -65, 0, 0,
                0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, 15, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1,
                -115, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 1, -97, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4,
                0, 12, 0, 0, 0, 0, 1, -73, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, 48, 0, -49, 0, 0, 0,
                0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, 48, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2,
                -124, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -124, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4,
                0, 12, 0, 0, 0, 0, 2, -58, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 2, -40, 0, -49, 0, 0,
                0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, 39, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3,
                69, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -127, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 3, 117, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 3, -55, 0, -49, 0, 0, 0,
                0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, 12, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, 12,
                0, -97, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, 48, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12,
                0, 0, 0, 0, 4, 84, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -94, 0, -81, 0, 0, 0, 0, 0,
                0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 57, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 117, 0,
                -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, 110, 0, 95, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 4, -74, 0, 95, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 4, -20, 0, 95, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 45, 0, 95, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, 103, 0, 111,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 5, -81, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 5, -57, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, 106, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 6, -96, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 6, -38, 0, 95, 0, 0,
                0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 75, 0, 63, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7,
                11, 0, 79, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, 117, 0, 31, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
                12, 0, 0, 0, 0, 7, -31, 0, 31, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, 24, 0, 63, 0, 0, 0, 0,
                0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, 78, 0, 31, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, -112,
                0, 63, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, -58, 0, 63, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0,
                0, 0, 0, 7, -91, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 7, -19, 0, -49, 0, 0, 0, 0, 0, 0,
                0, 0, 4, 0, 12, 0, 0, 0, 0, 8, 12, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, 66, 0, -81,
                0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 8, -82, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0,
                0, 8, -58, 0, -49, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, 75, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 9, 123, 0, -113, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 9, -79, 0, 111, 0,
                0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 10, 12, 0, 127, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0,
                10, -88, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 11, 93, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 11, -91, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12, 0, 0, -65, 0,
                0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12, 90, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0,
                12, -70, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 13, 89, 0, -65, 0, 0, 0, 0, 0, 0, 0, 0,
                4, 0, 12, 0, 0, 0, 0, 13, 124, 0, -97, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 12, -22, 0, -81, 0,
                0, 0, 0, 0, 0, 0, 0, 4, 0, 12, 0, 0, 0, 0, 13, 33, 0, -81, 0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 12, 0, 0, 0, 0, 0, 40, 0, -56, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0, 0, 0, -26, 0, -33, 0,
                0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0, 0, 0, -46, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0,
                0, 1, 80, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0, 0, 3, -56, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0,
                6, 0, 12, 25, 0, 0, 0, 4, -56, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0, 0, 5, -56, 0, -33, 0,
                0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0, 0, 5, -86, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0,
                0, 6, 100, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0, 0, 6, -76, 0, -33, 0, 0, 0, 0, 0, 0, 0,
                0, 6, 0, 12, 25, 0, 0, 0, 7, 100, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 12, 25, 0, 0, 0, 8, -56, 0, -33,
                0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 12, 100, 0, 0, 0, 9, 100, 0, -33, 0, 0, 0, 0, 0, 0, 0, 0}};
    
    /**
     * Story text shown in state 22. It is drawn 24 lines at a time, so the whole text is one page.
     */
    private String[] storyLines = {"\u5f88\u4e45\u4ee5\u524d\u6709\u4e00\u4e2a\u4e0e\u4e16\u9694",
            "\u7edd\u7684\u6751\u5b50\u201c\u5b83\u65cf\u201d\uff0c\u6751",
            "\u91cc\u4eba\u90fd\u975e\u5e38\u7684\u5584\u826f\u3002\u4e00",
            "\u6751\u91cc\u4eba\u5728\u4e00\u4e2a\u79bb\u6751\u5b50\u5f88",
            "\u8fdc\u7684\u5e9f\u5f03\u77ff\u4e95\u4e2d\u4fed\u5230\u6211",
            "\u4eec\u7684\u4e3b\u89d2\uff0c\u4e00\u4e2a\u5e9f\u5f03\u7684",
            "\u5a74\u513f\u300210\u5e74\u540e\uff0c\u5a74\u513f\u957f",
            "\u5927\u6210\u4eba\uff0c\u6b64\u65f6\u4e00\u573a\u761f\u75ab",
            "\u987b\u5377\u4e86\u6574\u4e2a\u6751\u5b50\uff0c\u6751\u91cc",
            "\u4eba\u63a5\u8fde\u7684\u6b7b\u53bb\uff0c\u4f46\u662f\u53ea",
            "\u6709\u8fd9\u4e2a\u5916\u6765\u8005\u6ca1\u6709\u88ab\u611f",
            "\u67d3\uff0c\u4e8e\u662f\u6751\u91cc\u4eba\u90fd\u628a\u5e0c",
            "\u671b\u5bc4\u6258\u4e8e\u6211\u4eec\u7684\u4e3b\u89d2\u201c",
            "\u5b83\u6797\u201d\u6751\u91cc\u7684\u5973\u5deb\u8bf4\uff1a",
            "\u5b83\u6797\u7684\u8bb0\u5fc6\u529b\u975e\u5e38\u7684\u5f3a",
            "\uff0c\u8fde\u5a74\u513f\u5e74\u65f6\u671f\u7684\u8bb0\u5fc6",
            "\u90fd\u6709\uff0c\u4f46\u90a3\u662f\u4ece\u88ab\u6751\u91cc",
            "\u4eba\u4fed\u5230\u65f6\u5019\u5f00\u59cb\u7684\uff0c\u4fed",
            "\u5230\u4e4b\u8bb0\u5fc6\u662f\u4e00\u7247\u7a7a\u767d\uff0c",
            "\u4e5f\u8bb8\u90a3\u6bb5\u8bb0\u5fc6\u53ef\u80fd\u5c31\u662f",
            "\u633d\u6551\u6751\u5b50\u7684\u5173\u952e\u6240\u5728\uff0c",
            "\u4e8e\u662f\u5b83\u6797\u8d77\u8eab\u8d76\u5f80\u81ea\u5df1",
            "\u88ab\u5e9f\u5f03\u7684\u77ff\u4e95\uff0c\u627e\u56de\u81ea",
            "\u5df1\u7684\u8bb0\u5fc6\uff0c\u633d\u6551\u6751\u5b50\u3002"};
    /**
     * Dialogue for each level, shown by state 7 in pages of two lines. menuState 0, 2, 4, 6, 8 and
     * 10 pick introLines1 to introLines6 for levels 0 to 5.
     */
    private String[] introLines1 = {"\u5230\u5e9f\u5f03\u7684\u77ff\u4e95\u8fd8", "\u6709\u5f88\u957f\u7684\u4e00\u6bb5\u8ddd",
            "\u79bb\uff0c\u6211\u5fc5\u987b\u52a0\u5feb", "\u811a\u6b65\u51b2\u8fc7\u53bb",
            "2\u952e\uff1a\u5c0f\u8df3\uff1b", "3\u952e\uff1a\u5927\u8df3\uff1b", "8\u952e\uff1a\u4e0b\u6ed1\uff1b",
            "1\u952e\uff1a\u7279\u6280\uff1b"};
    private String[] introLines2 = {"\uff1f\uff1f\uff1f\uff1a\u8f70\u9686\u9686", "......",
            "\u5b83\u6797\uff1a\u597d\u50cf\u662f\u7535", "\u952f\u7684\u58f0\u97f3\uff0c\u542c\u6751",
            "\u91cc\u4eba\u8bf4\u6700\u8fd1\u6709\u4e2a", "\u62ff\u7740\u7535\u952f\u7684\u602a\u7269",
            "\u5728\u6b64\u5730\u51fa\u6ca1\uff0c\u5df2", "\u7ecf\u6709\u597d\u591a\u6751\u6c11\u88ab",
            "\u88ad\u51fb\u4e86\u6ca1\u65f6\u95f4\u7ed5", "\u9053\u4e86\uff0c\u53ea\u80fd\u524d\u8fdb"};
    private String[] introLines3 = {"\u8fd9\u91cc\u53c8\u70ed\u53c8\u8352\uff0c", "\u770b\u6765\u6211\u5230\u4e86\u6b7b\u4ea1",
            "\u6c99\u6f20\u4e86\uff0c\u597d\uff0c\u52a0", "\u5feb\u811a\u6b65\uff01"};
    private String[] introLines4 = {"\u5b83\u6797\uff1a\u592a\u5b89\u9759\u4e86\uff0c",
            "\u53cd\u5012\u8ba9\u6211\u611f\u5230\u4e0d", "\u5b89\uff0c\u597d\u50cf\u6709\u4ec0\u4e48",
            "\u4e1c\u897f\u5728\u76d1\u89c6\u7740\u6211", "\uff01\u5373\u4f7f\u8fd9\u6837\uff0c",
            "\u6211\u4e5f\u4e0d\u80fd\u9000\u7f29\uff01"};
    private String[] introLines5 = {"\u5b83\u6797\uff1a\u8fd9\u5c31\u662f\u9057", "\u5f03\u6211\u7684\u5730\u65b9\uff1f\u6211",
            "\u76f8\u4fe1\u4e00\u5b9a\u80fd\u627e\u5230", "\u7ebf\u7d22\u633d\u6551\u6751\u5b50\uff01"};
    private String[] introLines6 = {"\u5b83\u6797\uff1a\u7ec8\u4e8e\u627e\u5230", "\u4e86\uff0c\u8fd9\u4e9b\u6cc9\u6c34\u80fd",
            "\u591f\u6cbb\u597d\u6751\u91cc\u7684\u761f", "\u75ab\uff0c\u53ef\u662f\u6211\u73b0\u5728",
            "\u8fd8\u662f\u4ec0\u4e48\u4e5f\u56de\u5fc6", "\u4e0d\u8d77\u6765\uff0c\u4e5f\u8bb8\u8fd9",
            "\u662f\u5929\u610f\u5427\uff0c\u6211\u73b0", "\u5728\u80fd\u591f\u633d\u6551\u6751\u5b50",
            "\u5c31\u5df2\u7ecf\u8db3\u591f\u4e86\u3002", "\u53ea\u8981\u627e\u5230\u6e90\u5934\u5c31",
            "\u884c\u4e86\uff01", "\u51fa\u53d1\uff01"};
    /**
     * Ending text shown in state 23 as a single 10-line page.
     */
    private String[] endingStory = {"\u5c31\u8fd9\u6837\uff0c\u867d\u7136\u8bb0\u5fc6\u6ca1\u6709",
            "\u627e\u56de\u6765\uff0c\u4f46\u662f\u5854\u6797\u4ece\u77ff",
            "\u4e95\u5e26\u56de\u6765\u7684\u6cc9\u6c34\u6cbb\u597d\u4e86",
            "\u761f\u75ab\uff0c\u633d\u6551\u4e86\u6574\u4e2a\u6751\u5b50",
            "\uff0c\u6210\u4e3a\u4e86\u6751\u5b50\u7684\u82f1\u96c4\uff0c",
            "\u5728\u6751\u6c11\u6c89\u6d78\u5728\u6b22\u4e50\u4e2d\u7684",
            "\u65f6\u5019\uff0c\u5854\u6797\u6ca1\u6709\u505c\u4e0b\u81ea",
            "\u5df1\u7684\u811a\u6b65\uff0c\u4e3a\u4e86\u627e\u56de\u81ea",
            "\u5df1\u7684\u8bb0\u5fc6\uff0c\u5854\u6797\u518d\u6b21\u8e0f", "\u4e0a\u4e86\u5f81\u7a0b"};
    /**
     * Index of the first line drawScrollText shows. All texts share it, and it goes back to 0 when
     * a text ends.
     */
    private int scrollIndex = 0;
    /**
     * Pause menu labels in the order of ids 1..5 that onMenuSelect handles in state 9: resume,
     * main menu, sound toggle, help, and the Connector screen. Label 2 gets soundLabel appended.
     */
    private static String[] menuItems={"返回游戏","返回主菜单","游戏声音","游戏帮助","退出游戏"};
    /**
     * When set, state 9 shows the exit prompt picture with two soft keys instead of the pause
     * menu.
     */
    private static boolean showExit;
    /**
     * Set by level start and cleared by resetGame. It decides whether leaving the text screen
     * returns to the pause menu (true) or the main menu.
     */
    private boolean resumeFlag;
    /**
     * Dialogue stage during play. State 7 sets it to levelIndex*2 every frame, and a finished
     * dialogue raises it by one for that frame to trigger its follow-up.
     */
    private static int menuState = 0;
    private int introTick = 0;
    static byte bossHealth;  //血量
    /**
     * Lives: 3 at start and after resetGame, shown through heroFrame.
     */
    static byte heroLife=3;
    /**
     * Set by markMenuShown at level start; the boss health bar in state 7 needs it.
     */
    private static boolean menuShown = false;
    /**
     * Source corner of the tile being drawn. drawTiles sets these fields, and tileTransform
     * mirrors them in place for flipped tiles.
     */
    private int tileSrcX;
    private int tileSrcY;
    /**
     * Tileset used by each level index: levels 0 and 1 use tileset 0, levels 2 and 3 tileset 1,
     * levels 4 and 5 tileset 2.
     */
    private int[] levelTileSet = { 0, 0, 1, 1, 2, 2 };
    /**
     * Current page of the help text. With pageCount 2, only pages 0 and 1 can be reached.
     */
    private static int pageCursor;
    private static int pageCount = 2;
    /**
     * Frames to wait before the picked main-menu entry runs; updateMenuCursor sets it to 3.
     */
    private static int delay;
    /**
     * Offset of the menu label strip and the cursor from their base coordinates.
     */
    private int menuOffsetX = 70;
    private int menuOffsetY = 20;
    private static boolean soundOn = true;
    /**
     * Data for each of the five sounds: a stream over its bytes, its realized Player, its raw
     * bytes and its MIME index.
     */
    private static ByteArrayInputStream[] soundStreams=new ByteArrayInputStream[5];
    private static Player[] players=new Player[5];
    private static String[] soundMimes = { "audio/x-tone-seq", "audio/midi", "audio/x-wav" };
    /**
     * Pairs of (byte length, index into soundMimes) for five sounds stored back to back; all five
     * use index 2. Sound i starts after the sum of the earlier lengths, so sound 2 starts at 1391
     * + 2372 = 3763.
     */
    private static int[] soundSizes = {  1391 ,2 ,  2372, 2, 926, 2, 3991, 2, 2922, 2 };
    private static byte[][] soundBytes = new byte[5][];
    private static byte[] soundTypes = new byte[5];
    /**
     * cgTop is the y of the centred CG image 0, cgScroll how far image 1 has risen, and cgStep the
     * current CG stage, 0..6.
     */
    private int cgTop = 0;
    private int cgScroll = 0;
    private int cgStep = 0;
    /**
     * Bob offset of CG image 2, swinging between 0 and 10 one pixel per frame in the direction
     * cgBobUp gives.
     */
    private int cgBob;
    private boolean cgBobUp = true;
    /**
     * True while CG images 3 and 4 are still falling, false while they settle back.
     */
    private boolean cgDrop3 = true;
    private boolean cgDrop4 = true;
    /**
     * True while CG images 5 and 6 are still rising past their rest position.
     */
    private boolean cgBounce5 = true;
    private boolean cgBounce6 = true;
    private boolean showCg2;
    private boolean showCg3;
    private boolean showCg4;
    private boolean showCg5;
    private boolean showCg6;
    /**
     * Frames waited after image 2 lands (up to 10) and at the end of the CG (up to 40).
     */
    private int cgWait = 0;
    private int cgY2 = 0;
    private int cgY3 = 0;
    private int cgY4 = 0;
    /**
     * Images 5 and 6 start at the bottom of the screen and rise into place.
     */
    private int cgY5 = screenHeight;
    private int cgY6 = screenHeight;
    /**
     * Upward speed term shared by images 5 and 6; it is reset when each image reaches its peak.
     */
    private int cgVelocity = 0;
    /**
     * Makes this canvas the MIDlet's current displayable.
     */
    public void showCurrent(){
        Display.getDisplay(cMIDlet.midlet).setCurrent(this);
    }
    /**
     * Stops the background music and passes null to setCurrent, which in MIDP 2 asks the platform
     * to move the MIDlet to the background.
     */
    public static void stopBackgroundMusic(){
        if(bgMusic!=null){
            bgMusic.stop();
        }
        Display.getDisplay(cMIDlet.midlet).setCurrent(null);
    }
    
    /**
     * Splits text into lines no wider than length pixels in font, and also breaks at each split
     * character, which is dropped. A split at the start of a line gives an empty line; a trailing
     * split gives no extra line. Each line holds at least one character, even one wider than
     * length. For example, "a||b" gives "a", "" and "b".
     */
    private static String[] splitLines(String text,int length,Font font,char split){
        Vector lines=new Vector();
        int g = 0, k = 0, l = 0,n=0;
        int textLength=text.length();
        while(g < textLength) {
            if(text.charAt(g) == split) {
                lines.addElement("");
                ++g;
                continue;
            }
            n = 0;
            for(k = 1; g + k < textLength; ++k) {
                if(text.charAt(g + k) == split) {
                    lines.addElement(text.substring(g, g + k));
                    g = g + k + 1;
                    n = 1;
                    break;
                }
                // Width of the k+1 characters starting at g. If adding the character at g+k would
                // overflow, the line ends before it and that character starts the next line.
                if(font.charsWidth(text.toCharArray(), g, k + 1) > length) {
                    lines.addElement(text.substring(g, g + k));
                    g += k;
                    n = 1;
                    break;
                }
            }
            // No split and no overflow before the end, so the rest of the text is the last line.
            if( n == 0) {
                lines.addElement(text.substring(g));
                break;
            }
        }
        String[] result = new String[l = lines.size()];
        for(int i = 0; i < l; i++) {
            result[i] = (String)lines.elementAt(i);
        }
        return result;
    }
    /**
     * Result screen for a failed request (states 101 and 104). keyPressed handles the two soft
     * keys whose labels are drawn in the bottom corners.
     */
    private static void drawFailScreen(Graphics g){
        g.setClip(0,0,screenWidth,screenHeight);
        g.setColor(0);
        g.fillRect(0,0,screenWidth,screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString("破解失败！",(GameMain.screenWidth >> 1),GameMain.screenHeight >> 1,Graphics.TOP|Graphics.HCENTER);
        g.drawString("重试", 0, GameMain.screenHeight - 17,0);
        g.drawString("返回", GameMain.screenWidth,GameMain.screenHeight - 17,Graphics.TOP|Graphics.RIGHT);
    }
    /**
     * Result screen for a successful request (states 102 and 105). Only a left label is drawn, and
     * in keyPressed only key -6 leaves these screens.
     */
    private static void drawSuccessScreen(Graphics g){
        g.setClip(0,0,screenWidth,screenHeight);
        g.setColor(0);
        g.fillRect(0,0,screenWidth,screenHeight);
        g.setColor(0xFFFFFF);
        g.drawString("破解成功！",(GameMain.screenWidth >> 1),GameMain.screenHeight >> 1,Graphics.TOP|Graphics.HCENTER);
        g.drawString("确定", 0, GameMain.screenHeight - 17,0);
        
    }
    /**
     * Reads a whole resource into a string in 512-byte chunks, decoding with the platform's
     * default encoding. Returns null if reading throws IOException.
     */
    private String readResourceText(String paramString){
        String str = null;
        InputStream localInputStream = ((Object)this).getClass().getResourceAsStream(paramString);
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        try{
            int i;
            byte[] arrayOfByte = new byte[512];
            while ((i = localInputStream.read(arrayOfByte)) != -1)
                localByteArrayOutputStream.write(arrayOfByte, 0, i);
            str = new String(localByteArrayOutputStream.toByteArray());
            localInputStream.close();
            localByteArrayOutputStream.close();
        } 
        catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return str;
        
    }
    /**
     * Reads a bundled text resource one char at a time and splits it at the first '|' (124) into
     * the text before and after it. Returns null when the reader cannot be created. The
     * constructor uses the first part as the channel code.
     */
    private static String[] readChannelFile(){
        String string1 = "";
        String string2 = "";
        String string3;
        InputStreamReader localReader = null;
        try
        { localReader = new InputStreamReader("".getClass().getResourceAsStream("/yicha.txt"));
        }catch(Exception localException4)
        { return null;
        }
        StringBuffer localStringBuffer = new StringBuffer();
        try{
            int i;
            while ((i = localReader.read()) != -1)
                localStringBuffer.append((char)i);
        }catch(IOException localIOException){
            localIOException.printStackTrace();
        }finally
        { try{
        localReader.close();
        }catch(IOException localIOException){
            localIOException.printStackTrace();
        }
        }
        string3 = localStringBuffer.toString();
        int i = string3.indexOf(124);
        string1 = string3.substring(0, i);
        string2 = string3.substring(i + 1);
        System.out.println("" + string1 + "   " + string2);
        localStringBuffer.delete(0, localStringBuffer.capacity());
        return new String[] { string1, string2 };
    }
    
    /**
     * Reads settings from GameConfig, picks the channel code by channel type, splits the ending
     * text for screen 106, reads the unlock count, creates the two music tracks, shows the canvas
     * and starts the frame thread. getPartCount must not return 0, because the total count is
     * divided by it.
     */
    public GameMain(){
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        instance = this;
        cgImages = new Image[7];
        config = new GameConfig("/qy", "N73");
        helpText = config.getHelpText();
        storeUrl = config.getVisitUrl();
        endingText = config.getEndingText();
        demoMode = config.isTrial();
        cfgCode = config.getChannelType();
        cfgLevels = config.getPartCount();
        unitsPerLevel = config.getTotalCount() / cfgLevels;
        String str = "07";
        //计费码
        if (cfgCode == 0) {
            String[] arrayOfString = readChannelFile();
            channelCode = arrayOfString[0];
        }else if (cfgCode == 6){
            channelCode = "YOUR_MM_PAYCODE"+str+"01";
        }else if (cfgCode == 40){
            channelCode = "YOUR_CHANNEL_PREFIX"+readResourceText("/bin/subChanel.txt")+"025";
        }else if (cfgCode == 4){
            channelCode = "YOUR_MM_PAYCODE"+readResourceText("/bin/subChanel.txt")+str+"01";
        }else{
            channelCode = config.getChannelCode(0);
        }
        hintLine1 = config.getHint(0);
        hintLine2 = config.getHint(1);
        payHint1=hintLine1;
        payHint2=hintLine2;
        splitLines(hintLine1, screenWidth - 35, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '|');
        splitLines(hintLine2, screenWidth - 35, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '|');
        // The ending text for screen 106 is broken at newlines and at the screen width.
        endingLines = splitLines(endingText, screenWidth, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL), '\n');
        try{
            // Opening with createIfNecessary false throws when the store is missing, which leaves
            // saveLevel at 0.
            RecordStore store = RecordStore.openRecordStore("myRms", false);
            byte[] bbs=store.getRecord(1);
            saveLevel=bbs[0];
            store.closeRecordStore();
        }catch(RecordStoreException e){
            saveLevel=0;
        }
        // A game that is already unlocked never runs as a trial.
        if(unitsPerLevel<=saveLevel)demoMode=false;
        bgMusic=new SoundTrack("/back.mid", "audio/midi", true);
        cgMusic=new SoundTrack("/CG.mid","audio/midi",false);
        Display.getDisplay(cMIDlet.midlet).setCurrent(this);
        // The thread starts last, after every field it reads has been set.
        new Thread(this).start();
    }
    
    /**
     * Loads the images of one loading step, each only while still null, so repeated calls reuse
     * them. Any exception ends the step silently and skips the rest of its images. Steps 0, 1 and
     * 7 load tilesets 0, 1 and 2. Steps 2 to 6 and 8 load the other play, dialogue and HUD images.
     * Step 9 builds the map buffer.
     */
    private static void loadLevelImages(int levelId){
        try{
            switch(levelId){
                case 0:
                    if(tileImages[0][0]==null){
                        tileImages[0][0]=Image.createImage("/level1_tile.png");
                    }
                    if(tileImages[0][1]==null){
                        tileImages[0][1]=Image.createImage("/level1_0_tile.png");
                    }
                    break;
                case 1:
                    if(tileImages[1][0]==null){
                        tileImages[1][0]=Image.createImage("/level2_tile.png");
                    }
                    if(tileImages[1][1]==null){
                        tileImages[1][1]=Image.createImage("/level2_0_tile.png");
                    }
                    if(imgMonkey==null){
                        imgMonkey=Image.createImage("/monkey.png");
                    }
                    break;
                case 2:
                    if(imgRen==null){
                        imgRen=Image.createImage("/Ren.png");
                    }
                    if(imgBing==null){
                        imgBing=Image.createImage("/Bing.png");
                    }
                    if(imgBianFu==null){
                        imgBianFu=Image.createImage("/BianFu.png");
                    }
                    if(imgZei==null){
                        imgZei=Image.createImage("/Zei.png");
                    }
                    break;
                case 3:
                    if(imgRen2==null){
                        imgRen2=Image.createImage("/Ren.png");
                    }
                    break;
                case 4:
                    if(imgRenSingle==null){
                        imgRenSingle=Image.createImage("/Ren.png");
                    }
                    break;
                case 5:
                    if(imgTwo == null){
                        imgTwo=Image.createImage("/2.png");
                    }   
                    if(imgBoss1==null){
                        imgBoss1=Image.createImage("/Boss1.png");
                    }
                    if(imgBoss2==null){
                        imgBoss2=Image.createImage("/Boss2.png");
                    }
                    if(imgBoss3==null){
                        imgBoss3=Image.createImage("/Boss3.png");
                    }
                    break;
                case 6:
                    if(imgDuihua==null){
                        imgDuihua=Image.createImage("/duihua.png");
                    }
                    if(imgSan==null){
                        imgSan=Image.createImage("/san.png");
                    }
                    if(imgTa==null){
                        imgTa=Image.createImage("/ta.png");
                    }
                    if(imgWord==null){
                        imgWord=Image.createImage("/word.png");
                    }
                    if(imgBei==null){
                        imgBei=Image.createImage("/bei.png");
                    }
                    if(imgSu==null){
                        imgSu=Image.createImage("/su.png");
                    }
                    break;
                case 7:
                    if(tileImages[2][0]==null){
                        tileImages[2][0]=Image.createImage("/level3_tile.png");
                    }
                    if(tileImages[2][1]==null){
                        tileImages[2][1]=Image.createImage("/level3_0_tile.png");
                    }
                    break;
                case 8:
                    if(imgAttack==null){
                        imgAttack=Image.createImage("/attackpro.png");
                    }
                    if(imgXiaoGuo==null){
                        imgXiaoGuo=Image.createImage("/XiaoGuo.png");
                    }
                    if(imgSudu==null){
                        imgSudu=Image.createImage("/sudu.png");
                    }
                    if(imgZuan==null){
                        imgZuan=Image.createImage("/zuan.png");
                    }
                    if(imgDigits==null){
                        imgDigits=Image.createImage("/shuzi.png");
                    }
                    if(imgCheng==null){
                        imgCheng=Image.createImage("/cheng.png");
                    }
                    if(imgMaohao==null){
                        imgMaohao=Image.createImage("/maohao.png");
                    }
                    for(int m = 0; m < 3; ++m)
                        if(hpBarImages[m] == null)hpBarImages[m]=Image.createImage("/col" + m + ".png");
                    break;
                case 9:
                    // Step 9 needs the tilesets from steps 0, 1 and 7. The loading screen runs
                    // those at loadCount 3, 4 and 10, before this step at 12.
                    bufferWidth = (screenWidth + tileW * 2) & ~(tileW - 1);
                    bufferHeight = (screenHeight + tileH * 2) & ~(tileH - 1);
                    mapBuffer=Image.createImage(bufferWidth,bufferHeight);
                    // Tiles per row = image width / tileW; a 256-px wide tileset with 16-px tiles
                    // gives 16.
                    tileCols[0][0]=tileImages[0][0].getWidth()/tileW;
                    tileCols[1][0]=tileImages[1][0].getWidth()/tileW;
                    tileCols[2][0]=tileImages[2][0].getWidth()/tileW;
                    tileCols[0][1]=tileImages[0][1].getWidth()/tileW;
                    tileCols[1][1]=tileImages[1][1].getWidth()/tileW;
                    tileCols[2][1]=tileImages[2][1].getWidth()/tileW;
                    // Graphics and DirectGraphics of the buffer, which drawTiles uses for plain
                    // and flipped tiles.
                    bufferGraphics = mapBuffer.getGraphics();
                    bufferDirectGraphics = DirectUtils.getDirectGraphics(bufferGraphics);
                    break;
                default:
                    break;
            }
        }catch(Exception e){
            
        }
    }
    /**
     * Loads an image into aImg[slot] and returns false instead of throwing when that fails.
     */
    private static boolean loadImageSlot(int slot, String resourcePath) {
        try {
            aImg[slot] = Image.createImage(resourcePath);
            return true;
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * flushRepaint triggers this once per frame. It first derives one-frame presses from keyState,
     * then runs the screen selected by gameState, and finally clears keyState if a key was
     * released before this frame saw it. Any exception is printed and ends the frame early.
     */
    public void paint(Graphics g){
        // Example: keyPrev 0 and keyState 0x8000 give keyPressed 0x8000. If the key is still down
        // on the next frame, keyPrev is 0x8000 and keyPressed is 0.
        keyPressed = ~keyPrev & keyState;
        keyPrev = keyState;
        graphics = g;
        directGraphics = DirectUtils.getDirectGraphics(g);
        setClipRect(0, 0, screenWidth, screenHeight);
        try{
            switch (gameState){
                case 1:
                    graphics.setColor(0xFFFFFF);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // The shift applies to the whole difference, so the image is centred
                    // vertically. In phase 2, CG loading is retried every frame until the last CG
                    // image loads, and then the CG starts in state 107.
                    if(phase==2){
                        if(imgRed!=null)
                            graphics.drawImage(imgRed,screenWidth >> 1,screenHeight - imgRed.getHeight() >> 1,Graphics.TOP|Graphics.HCENTER);
                        if(loadCgImages())gameState=107;
                    }else{
                        if(imgBbox!=null)
                            graphics.drawImage(imgBbox,screenWidth >> 1,screenHeight - imgBbox.getHeight() >> 1,Graphics.TOP|Graphics.HCENTER);
                    }   
                    break;
                // Level start: wipe bars grow over the screen, the level map loads behind them,
                // the bars shrink to reveal the map, and play begins. bossHealth is reset to 5 on
                // every frame here.
                case 2:
                    resumeFlag=true;
                    showExit=false;
                    bossHealth=5;
                    if(subState == 0){
                        textOffset=0;
                        CameraView.restoreLevelState(false);
                        if(frameState==0){
                            bossHealth=5;
                            needRedraw=true;
                            frameState=1;
                        }
                        // Wipes in. wipeTransition sets subState to 1 once the bars are wider than
                        // 16 px.
                        wipeTransition(11,1);
                        break;
                    }
                    if(subState==1) {
                        introTick=0;
                        // Start positions and scroll are reset before the map loads. needRedraw
                        // makes drawMap rebuild the buffer for the new map.
                        heroIndex=levelStarts[levelIndex];
                        cameraIndex=levelStarts[levelIndex];
                        levelPhase=0;
                        needRedraw=true;
                        CameraView.scrollX=0;
                        CameraView.scrollY=0;
                        CameraView.resetSlots();
                        CameraView.initLevel();
                        // If the map cannot be read, loadTileMap returns -1 and introRunning keeps
                        // its current value.
                        if(loadTileMap("/p" + levelIndex + ".bin")!=-1){
                            introRunning=true;
                        }
                        // Moves to the wipe-out step within the same frame.
                        subState=7;
                    }
                    if(subState==7) {
                        drawMap(CameraView.scrollX, CameraView.scrollY);
                        wipeTransition(11, 2);
                    } else if(subState==8) {
                        // The wipe out is done, so play starts with frameState 0 and the boss bar
                        // enabled.
                        subState=0;
                        frameState = 0;
                        markMenuShown();
                        gameState=7;
                    } else {
                        subState++;
                    }
                    break;
                // After the CG: prepares the one-entry menu row 5, locks input for 10 frames and
                // frees the CG images. Row 5 picks entry 33 on its own, which starts loading.
                case 3:
                    loadStageMenu(5, 1);
                    setPauseFrames(10);
                    pendingTransition=0;
                    gameState=5;
                    frameState=0;
                    stage=0;
                    transitionStep=0;
                    clearCgImages();
                    break;
                case 4:
                    updateStage();
                    break;
                // Main menu. While pauseTimer runs, input is ignored; otherwise a picked entry
                // runs a few frames after it was picked.
                case 5:
                    if(stage==0){
                        if(frameState==0){
                            clearBackground();
                            frameState++;
                        }
                    }else{
                        updateStage();
                    }
                    if(frameState==1)frameState++;
                    if(pauseTimer==0){
                        if(pendingTransition>0&&menuIndex!=0){
                            setClipRect(57+menuOffsetX,176+menuOffsetY,59,14);
                            graphics.drawImage(aImg[1],57+menuOffsetX,176+menuOffsetY-(menuIndex-1)*14,Graphics.TOP|Graphics.LEFT);
                            setClipRect(0,0,screenWidth,screenHeight);
                        }
                        // With selectedItem at -1, this differs from the entry under the cursor,
                        // so onMenuSelect(-1) runs on each idle frame and does nothing. After a
                        // pick, selectedItem equals that entry and delay is 3: frames with delay 3
                        // and 2 only count down, and the frame with delay 1 runs the pick. An
                        // auto-picked last entry differs from the cursor entry, so it runs on the
                        // next frame.
                        if(delay==1||selectedItem!=currentMenu[menuIndex]){
                            onMenuSelect(selectedItem);
                            selectedItem=-1;
                        }
                        if(delay>0){
                            delay--;
                            break;
                        }
                        updateMenuCursor();
                    }else{
                        pauseTimer--;
                        if(pauseTimer==0){
                            frameState=0;
                            pauseTimer=0;
                        }
                    }
                    // While in the main menu, the exit prompt counter starts over.
                    idleFrames=3;
                    break;
                // Loading screen: one step per frame for loadCount 0..15, then the menu transition
                // starts at 16.
                case 6:
                {
                    if(frameState<=0){
                        setClipRect(0,0,screenWidth,screenHeight);
                        if(stage==0)
                            clearBackground();
                        frameState=1;
                    }
                    drawCenteredText("装载中......",-1,145,0xFF9650,0x9D4307);
                    // 60 px at step 16; for example, step 4 gives 15 px.
                    int barWidth = 60 * loadCount / 16;
                    graphics.setColor(0xA84808);
                    graphics.drawRect(58,164,61,5);
                    graphics.setColor(0xF8F000);
                    graphics.fillRect(59,165,barWidth,4);
                    if(loadCount==0){
                    }else if(loadCount == 1){
                        // The splash images are no longer needed once loading starts.
                        imgRed=null;
                        imgBbox=null;
                        System.gc();
                    }else if(loadCount==2){
                        stageObj=new CameraView();
                        if(aImg[1] == null)
                            loadImageSlot(1, "/caidan.png");
                    }else if(loadCount >= 3&& loadCount <= 12){
                        loadLevelImages(loadCount - 3);
                    }else if(loadCount >= 13&& loadCount <= 14){
                        // Step 13 reads the sprite layers. Step 14 passes each level's scene table
                        // to CameraView with levelIndex set to that level, then loads the map of
                        // level 0.
                        if(loadCount==13){
                            loadLevelData();
                        }else{
                            for(int mk=0;mk<sceneTables.length;mk++){
                                levelIndex=mk;
                                CameraView.loadLevelData(sceneTables[mk], sceneTables[mk].length);
                            }
                            levelIndex =0;
                            loadTileMap("/p"+ levelIndex + ".bin");
                        }
                    }else if(loadCount==15){
                        // Step 15 reads all five sounds from one resource.
                        loadSounds("/Hao.wav");
                    }else{
                        // After step 15, control passes to updateStage's opening mode; loadCount
                        // stays at 16.
                        pendingTransition=1;
                        gameState=4;
                        transitionType=2;
                        frameState=1;
                        break;
                    }
                    
                    loadCount++;
                    break;
                }
                // Play. While scoreDigit0 is above 9, each frame raises the exit prompt.
                case 7:
                    if(scoreDigit0>9){
                        showExitConfirm();
                    }
                    // This is reset every frame, so a finished dialogue's bump to the odd value
                    // lasts only one frame, and the later checks in play see levelIndex*2.
                    if(levelIndex==0)menuState=0;
                    if(levelIndex==1)menuState=2;
                    if(levelIndex==2)menuState=4;
                    if(levelIndex==3)menuState=6;
                    if(levelIndex==4)menuState=8;
                    if(levelIndex==5)menuState=0xA;
                    // introRunning is true while the level intro and dialogue run. resetIntro clears
                    // it to hand over to play, and loadTileMap's success sets it again.
                    if(introRunning){
                        // During the intro, the level title banner shows for 31 frames (introTick
                        // 0..30) and then the level's dialogue pages run. Finishing them calls
                        // resetIntro, and levels 0, 2 and 4 also set their first sprite to state
                        // 19.
                        stageObj.updateSprites();
                        drawMap(CameraView.scrollX,CameraView.scrollY);
                        CameraView.drawSprites();
                        boolean bannerShowing=true;
                        if(introTick>30){
                            bannerShowing=false;
                        }else{
                            introTick++;
                            // Banner: two clipped windows into imgWord, with the strip moved up 21
                            // px and 20 px per level.
                            graphics.setClip(62,83,54,21);
                            graphics.drawImage(imgWord,62,83-levelIndex*21,Graphics.TOP|Graphics.LEFT);
                            graphics.setClip(69,104,38,20);
                            graphics.drawImage(imgWord,15,104-levelIndex*20,Graphics.TOP|Graphics.LEFT);
                        }
                        if(bannerShowing==false){
                            if(menuState==0){
                                drawDialogFrame();
                                if(drawScrollText(introLines1, 20, 161, Graphics.TOP|Graphics.LEFT, 2, 0xAD582C, 0xEDFE56)){
                                    menuState++;
                                    if(menuState==1){
                                        resetIntro();
                                        CameraView.sprites[0][0].setState(19,1);
                                    }
                                }
                            }
                            if(menuState==2){
                                drawDialogFrame();
                                if(drawScrollText(introLines2, 20, 161, Graphics.TOP|Graphics.LEFT, 2, 0xAD582C, 0xEDFE56)){
                                    menuState++;
                                    if(menuState ==3){
                                        resetIntro();
                                    }
                                }
                            }
                            if(menuState==4){
                                drawDialogFrame();          
                                if(drawScrollText(introLines3, 20, 161, Graphics.TOP|Graphics.LEFT, 2, 0xAD582C, 0xEDFE56)){
                                    menuState++;
                                    if(menuState==5){
                                        resetIntro();
                                        CameraView.sprites[2][0].setState(19, 1);
                                    }
                                }
                            } 
                            if(menuState==6){
                                drawDialogFrame();
                                if(drawScrollText(introLines4, 20, 161, Graphics.TOP|Graphics.LEFT, 2, 0xAD582C, 0xEDFE56)){
                                    menuState++;
                                    if(menuState==7){
                                        resetIntro();
                                    }
                                }
                            }
                            if(menuState==8){
                                drawDialogFrame();
                                if(drawScrollText(introLines5, 20, 161, Graphics.TOP|Graphics.LEFT, 2, 0xAD582C, 0xEDFE56)){
                                    menuState++;
                                    if(menuState==9){
                                        resetIntro();
                                        CameraView.sprites[4][0].setState(19, 1);
                                    }
                                }
                            }
                            if(menuState==0xA){
                                drawDialogFrame();
                                if(drawScrollText(introLines6, 20, 161, Graphics.TOP|Graphics.LEFT, 2, 0xAD582C, 0xEDFE56)){
                                    menuState++;
                                    if(menuState==0xB)
                                        resetIntro();
                                }
                            }
                        }
                    }else if((keyPressed & 0x8000) != 0){
                        gameState=9;
                        loadStageMenu(3, 1);
                        frameState= -1;
                    }else{
                        stageObj.updateSprites();
                        drawMap(CameraView.scrollX, CameraView.scrollY);
                        // While the level's first sprite is in state 4, a special-move overlay
                        // covers the screen. Odd levels use imgXiaoGuo with 79-px frames and even
                        // levels imgSudu with 65-px frames. After its increment, animTick 1-3
                        // gives frame 0, 4-5 frame 1, 6-7 frame 2, 8-13 frame 3 with the large
                        // frame, 14-15 frame 1, 16-17 frame 0, and 18 on a black screen.
                        boolean oddLevel = levelIndex == 1 || levelIndex == 3 || levelIndex == 5;
                        if(oddLevel&&CameraView.sprites[levelIndex][0].state==4){
                            // This is requested on every frame of the overlay, but playSoundIndex
                            // drops the request while any sound is playing.
                            playSoundIndex(3);
                            graphics.setClip(0,0,screenWidth,screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0,0, screenWidth,screenHeight);
                            graphics.setClip(49,60,79,63);
                            graphics.drawImage(imgXiaoGuo,49-animFrame*79,60,0);
                            if(shake) {
                                graphics.setClip(27,32,115,108);
                                graphics.drawImage(imgXiaoGuo, -285,34,0);
                            }

                            animTick++;
                            if(animTick > 0)animFrame=0;
                            if(animTick > 3)animFrame=1;
                            if(animTick > 5)animFrame=2;
                            if(animTick > 7){
                                shake=true;
                                animFrame=3;
                            }
                            if(animTick > 13){
                                shake=false;
                                animFrame=1;
                            }
                            if(animTick > 15)animFrame=0;
                            if(animTick > 17){
                                graphics.setColor(0);
                                graphics.fillRect(0,0,screenWidth,screenHeight);
                            }
                        }
                        boolean evenLevel = levelIndex == 0 || levelIndex == 2 || levelIndex == 4;
                        if(evenLevel&&CameraView.sprites[levelIndex][0].state==4){
                            playSoundIndex(4);
                            graphics.setClip(0,0,screenWidth,screenHeight);
                            graphics.setColor(0);
                            graphics.fillRect(0,0,screenWidth,screenHeight);
                            graphics.setClip(54,63,65,63);
                            graphics.drawImage(imgSudu,54-animFrame*65,63,0);
                            if(shake){
                                graphics.setClip(33,40,108,108);
                                graphics.drawImage(imgSudu,-227, 40,0);
                            }
                            animTick++;
                            if(animTick>0)animFrame=0;
                            if(animTick>3)animFrame=1;
                            if(animTick>5)animFrame=2;
                            if(animTick>7){
                                shake=true;
                                animFrame=3;
                            }
                            if(animTick>13){
                                shake=false;
                                animFrame=1;
                            }
                            if(animTick>15){
                                animFrame=0;
                            }
                            if(animTick>17){
                                graphics.setColor(0);
                                graphics.fillRect(0,0,screenWidth,screenHeight);
                            }
                        }
                        CameraView.drawSprites();
                        // && binds tighter than ||, and menuState equals levelIndex*2 here. So
                        // this is true for levels 0, 2 and 4 (menuState 0, 4 and 8) and false for
                        // the odd levels.
                        boolean withScoreHud = evenLevel && menuState==0||menuState==4||menuState==8;
                        if(withScoreHud){
                            graphics.setClip(116,8,13,14);
                            graphics.drawImage(imgZuan,116,8,0);      
                            graphics.setClip(143,10,10,12);
                            graphics.drawImage(imgDigits,143-scoreDigit0*10,10,0);
                            graphics.setClip(156,10,10,12);
                            graphics.drawImage(imgDigits,156-scoreDigit1*10,10,0);
                            graphics.setClip(131,14,10,12);
                            graphics.drawImage(imgCheng,131,14,0);
                            // scoreDigit1 above 9 carries into scoreDigit0.
                            if(scoreDigit1>9){
                                scoreDigit1=0;
                                scoreDigit0++;
                            }
                            // Five digits with two separator glyphs between them. scoreDigit6
                            // rises by one each frame and carries leftward, and scoreDigit3 wraps
                            // after 5. For example, 0:59:99 plus one frame gives 1:00:00.
                            graphics.setClip(21,13,4,9);
                            graphics.drawImage(imgMaohao,21,13,0);
                            graphics.setClip(50,13,4,9);
                            graphics.drawImage(imgMaohao,50,13,0);
                            graphics.setClip(9,10,10,12);
                            graphics.drawImage(imgDigits,9-scoreDigit2*10,10,0);
                            graphics.setClip(27,10,10,12);
                            graphics.drawImage(imgDigits,27-scoreDigit3*10,10,0);
                            graphics.setClip(38,10,10,12);
                            graphics.drawImage(imgDigits,38-scoreDigit4*10,10,0);
                            graphics.setClip(56,10,10,12);
                            graphics.drawImage(imgDigits,56-scoreDigit5*10,10,0);
                            graphics.setClip(67,10,10,12);
                            graphics.drawImage(imgDigits,67-scoreDigit6*10,10,0);
                            scoreDigit6++;
                            if(scoreDigit6>9){
                                scoreDigit6=0;
                                scoreDigit5++;
                                if(scoreDigit5>9){
                                    scoreDigit5=0;
                                    scoreDigit4++;
                                    if(scoreDigit4>9){
                                        scoreDigit4=0;
                                        scoreDigit3++;
                                        if(scoreDigit3>5){
                                            scoreDigit3=0;
                                            scoreDigit2++;
                                        }
                                    }
                                }
                                
                            }
                            graphics.setClip(116,189,18,18);
                            graphics.drawImage(imgSu,116,189,0);
                            graphics.setClip(139,199,10,8);
                            graphics.drawImage(imgCheng,139,199,0);
                            graphics.setClip(155, 196, 10, 12);
                            graphics.drawImage(imgDigits, 155-heroFrame*10, 196, 0);

                            // Lives 3, 2 and 1 map to digit columns 2, 1 and 0; any other heroLife
                            // value keeps the last column.
                            if(heroLife==3)heroFrame=2;
                            if(heroLife==2)heroFrame=1;
                            if(heroLife==1)heroFrame=0;
                        }
                        drawSoftKeys("菜单", null);
                        // Boss health bar for odd levels once markMenuShown has run. The bar is 4
                        // px high and 13 px wide per health point, so 5 points give 65 px. Level 5
                        // has its own frame and draws the bar 4 px lower.
                        if(menuShown&&levelIndex%2!=0){
                            if(levelIndex!=5){
                                graphics.setClip(0,0,108,38);
                                graphics.setColor(0x68B8D0);
                                graphics.drawImage(hpBarImages[levelIndex/2],0,0,Graphics.TOP|Graphics.LEFT);
                                graphics.fillRect(0x1E,0x16,0xD*bossHealth,0x04);
                            }else{

                                graphics.setClip(0,0,108,38);
                                graphics.setColor(0x68B8D0);
                                graphics.drawImage(hpBarImages[2],0,0,Graphics.TOP|Graphics.LEFT);
                                graphics.fillRect(0x1E,0x1A,0xD*bossHealth,0x04);
                            }
                        }
                    }
                    break;
                // Pause menu or exit prompt. frameState -1 becomes 0 here, which triggers a full
                // redraw of map, sprites and soft keys, and afterwards frameState is 1.
                case 9:
                    frameState++;
                    soundLabel=(soundOn?":开启":":关闭");
                    if(frameState==0) {
                        setClipRect(0,0,screenWidth,screenHeight);
                        graphics.setColor(0);
                        drawMap(CameraView.scrollX,CameraView.scrollY);
                        if(!showExit)CameraView.drawSprites();
                        if(showExit){
                            CameraView.drawSprites();
                            graphics.setClip(17,99,145,39);
                            graphics.drawImage(imgJieshu,17,99,0);
                        }
                        if(!showExit){
                            drawSoftKeys("确认", null);
                        }else{
                            drawSoftKeys("退出","继续游戏");
                        }
                        frameState++;
                    }
                    // Labels are redrawn only when frameState is 1, right after a full redraw or a
                    // cursor move, which paints over the old highlight; the highlight itself is
                    // drawn every frame. Unlike the main menu, a pick here runs at once.
                    if(!showExit){
                        setClipRect(0,0,screenWidth,screenHeight);
                        if(frameState==1)
                            drawMenuItems(graphics,88,102);
                        drawOptionBar(102);
                        updateMenuCursor();
                        if(delay>0){
                            onMenuSelect(selectedItem);
                            frameState=-1;
                            delay=0;
                        }
                    }else{
                        // Exit prompt: the right soft key (0x10000) restarts the level through
                        // state 2, and the left soft key (0x8000) returns to the main menu.
                        if((keyPressed & 0x10000)!=0){
                            subState=0;
                            gameState=2;
                        }else if((keyPressed & 0x8000)!=0){
                            resetGame();
                        }
                    }
                    break;
                // Text page screen for the help text, the key help or the sound setting.
                case 11:
                    // The right soft key leaves this screen, going to the pause menu if a level
                    // was started (resumeFlag) or otherwise to the main menu, and resets the
                    // paging.
                    if((keyPressed & 0x10000)!=0){
                        if(!resumeFlag){
                            gameState=5;
                        }else{
                            frameState=-1;
                            gameState=9;
                        }
                        pageCommand=-1;
                        pageCursor=0;
                        textOffset=0;
                        break;
                    }
                    // On the sound page, the left soft key, -5 or key 103 toggles the music.
                    if(menuAction == 2&&((keyPressed & 0x8000)!=0||(keyPressed & 0x4020)!=0)){
                        soundOn=!soundOn;
                        frameState=0;
                        if(!soundOn)
                            bgMusic.stop();
                        else
                            bgMusic.play();
                    }
                    // Down or up pages a text longer than one page forward or back.
                    if((keyPressed & 0x2940)!=0){
                        pageCommand=1;
                        frameState=0;
                    }else if((keyPressed & 0x1414)!=0){
                        pageCommand=2;
                        frameState=0;
                    }
                    // frameState 0 clears the screen and frameState 1 draws the text once. Later
                    // frames draw nothing until a key resets frameState.
                    if(frameState==0){
                        graphics.setColor(0);
                        graphics.setClip(0,0,screenWidth,screenHeight);
                        graphics.fillRect(0,0,screenWidth,screenHeight);
                    }else if(frameState==1){
                        if(menuAction==4){
                            drawDialogText(helpText,0xFFE45F);
                        }else if(menuAction==3) {
                            drawDialogText("\u5de6\u8f6f\u4ef6\u786e\u5b9a^\u53f3\u8f6f\u4ef6\u8fd4\u56de^\u7adf\u901f\u5173\u5361:^1\u952e\u5fc5\u6740\uff0c2\u952e\u5c0f\u8df3\uff0c^3\u952e\u5927\u8df3,8\u952e\u4e0b\u6ed1\uff0c^\u6218\u6597\u5173\u5361\uff1a^\u65b9\u5411\u952e\u4e0a\u4e0b\u5de6\u53f3\u63a7\u5236\u6e38^\u620f\u65b9\u5411\uff0c\u8df3\u8dc3\uff0c\u4e0b\u722c;^9\u952e\u5fc5\u6740,5\u952e\u653b\u51fb ",0xFFE45F);
                        }else if(menuAction==2){
                            soundLabel=(soundOn?"音乐:开启":"音乐:关闭");
                            drawDialogText(soundLabel, 0xFFE45F);
                        }
                        drawSoftKeys(null, "返回");
                    }
                    frameState++;
                    break;
                // Story scroll: the text starts at y 319, shows in the band 148..207 and rises one
                // pixel per frame. An advance key after the sixth frame ends it and starts the
                // level through state 2.
                case 22:
                    graphics.setClip(0,0,screenWidth,screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0,0,screenWidth,screenHeight);
                    graphics.setClip(0,0,screenWidth,screenHeight);
                    graphics.drawImage(imgBei,0,0,0);
                    slideX++;
                    graphics.setClip(0,148,screenWidth,60);
                    if(drawScrollText(storyLines, 88, screenWidth - slideX, Graphics.TOP|Graphics.HCENTER, 24, 0xAD582C, 0xEDFE56) && slideX > 6){
                        gameState=2;
                        slideX=0;
                    }
                    break;
                // Ending scroll, working the same way, then returning to the main menu.
                case 23:
                    graphics.setClip(0,0,screenWidth,screenHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0,0,screenWidth,screenHeight);
                    graphics.setClip(0,0,screenWidth,screenHeight);
                    graphics.drawImage(imgBei,0,0,0);
                    slideY++;
                    graphics.setClip(0,148,screenWidth,60);
                    if(drawScrollText(endingStory, 88, screenWidth - slideY, Graphics.TOP|Graphics.HCENTER, 10, 0xAD582C, 0xEDFE56) && slideY > 6){
                        gameState=5;
                        slideY=0;
                    }
                    break;
                case 101:
                    drawFailScreen(g);
                    break;
                case 102:
                    drawSuccessScreen(g);
                    break;
                case 104:
                    drawFailScreen(g);
                    break;
                case 105:
                    drawSuccessScreen(g);
                    break;
                // Ending text page, whose soft keys are handled by keyPressed case 106. Lines are
                // stacked from the vertical centre down, one font height apart.
                case 106:
                    g.setClip(0,0,screenWidth,screenHeight);
                    g.setColor(0);
                    g.fillRect(0,0,screenWidth,screenHeight);
                    g.setColor(0xFFFFFF);
                    for(int line = 0; line < endingLines.length; ++line)
                        g.drawString(endingLines[line],(GameMain.screenWidth >> 1),(GameMain.screenHeight >> 1)+line*Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight(),Graphics.TOP|Graphics.HCENTER);
                    g.drawString("访问", 0, GameMain.screenHeight - 17,0);
                    g.drawString("退出", GameMain.screenWidth,GameMain.screenHeight - 17,Graphics.TOP|Graphics.RIGHT);
                    break;
                // CG: a stage machine over cgStep moves CG images 1 to 6 into place, then goes to
                // state 3 after 40 frames. Image 0 is centred and the clip trims 10 px from its
                // top and bottom, so the other images show only inside that band; for example, a
                // 200-px image 0 is drawn at y 20 with a clip from y 30, 180 px high.
                case 107:
                    g.setClip(0,0,screenWidth,screenHeight);
                    g.setColor(255,242,2);
                    g.fillRect(0,0,screenWidth,screenHeight);
                    g.drawImage(cgImages[0],0,(screenHeight-cgImages[0].getHeight())>>1,0);
                    g.setClip(0,(screenHeight-cgImages[0].getHeight()+20)>>1,screenWidth,cgImages[0].getHeight()-20);
                    cgTop=(screenHeight-cgImages[0].getHeight())>>1;
                    switch(cgStep){
                        case 0:
                            // Stage 0: image 1 rises one pixel per frame until it has risen one
                            // pixel more than image 0's height.
                            if(cgScroll<=cgImages[0].getHeight()){
                                cgScroll++;
                            }else{
                                cgStep=1;
                            }
                            break;
                        case 1:
                            showCg2=true;
                            // Stage 1: image 2 drops 4 px per frame until it reaches the vertical
                            // centre, then waits 10 frames.
                            if(cgY2<(screenHeight-cgImages[2].getHeight())>>1){
                                cgY2+=4;
                            }else{
                                if(cgWait<10){
                                    cgWait++;
                                }else{
                                    cgStep=2;
                                    cgWait=0;
                                }
                            }
                            break;
                        case 2:
                            showCg3=true;
                            // Stage 2: image 3 falls, its y doubled plus 2 each frame (2, 6, 14,
                            // 30, 62, 126, ...), until it is 15 px past its rest y. It then backs
                            // up 2 px per frame to rest at screenHeight - cgTop - its height,
                            // where its bottom lines up with the bottom of image 0.
                            if(cgDrop3){
                                if(cgY3<screenHeight-cgTop-cgImages[3].getHeight()+15){
                                    cgY3=(cgY3<<1)+2;
                                }else{
                                    cgDrop3=false;
                                }
                            }else{
                                if(cgY3>screenHeight-cgTop-cgImages[3].getHeight()){
                                    cgY3-=2;
                                }else
                                    cgStep=3;
                            }
                            break;
                        case 3:
                            showCg4=true;
                            // Stage 3 repeats this for image 4, drawn against the right edge.
                            if(cgDrop4){
                                if(cgY4<screenHeight-cgTop-cgImages[4].getHeight()+15){
                                    cgY4=(cgY4<<1)+2;
                                }else{
                                    cgDrop4=false;
                                }
                            }else{
                                if(cgY4>screenHeight-cgTop-cgImages[4].getHeight()){
                                    cgY4-=2;
                                }else
                                    cgStep=4;
                            }
                            break;
                        case 4:
                            showCg5=true;
                            // Stage 4: image 5 rises from the bottom, its moves growing by 8 px
                            // per frame (+2, -6, -14, ...), until it is at least 5 px above its
                            // rest y. It then sinks 4 px per frame to rest with its bottom 20 px
                            // into the top of image 3.
                            if(cgBounce5){
                                if(cgY5>screenHeight-cgTop-cgImages[3].getHeight()-cgImages[5].getHeight()-5+20){
                                    cgY5=cgY5+2-4*cgVelocity;
                                    cgVelocity+=2;
                                }else{
                                    cgBounce5=false;
                                    cgVelocity=0;
                                }
                            }else{
                                if(cgY5<screenHeight-cgTop-cgImages[3].getHeight()-cgImages[5].getHeight()+20){
                                    cgY5+=4;
                                }else
                                    cgStep=5;
                            }
                            break;
                        case 5:
                            showCg6=true;
                            // Stage 5 does the same for image 6 on top of image 4, overlapping it
                            // by 12 px.
                            if(cgBounce6){
                                if(cgY6>screenHeight-cgTop-cgImages[4].getHeight()-cgImages[6].getHeight()-5+12){
                                    cgY6=cgY6+2-4*cgVelocity;
                                    cgVelocity+=2;
                                }else{
                                    cgBounce6=false;
                                    cgVelocity=0;
                                }
                            }else{
                                if(cgY6<screenHeight-cgTop-cgImages[4].getHeight()-cgImages[6].getHeight()+12){
                                    cgY6+=4;
                                }else
                                    cgStep=6;
                            }
                            break;
                        case 6:
                            // Stage 6: after 40 more frames, the menu starts.
                            if(cgWait<40){
                                cgWait++;
                            }else{
                                gameState=3;
                            }
                            break;
                        default:
                            break;
                    }
                    // Drawn back to front: images 1, 5, 6, 3, 4, then 2 on top. Image 6 sits 4 px
                    // past the right edge.
                    g.drawImage(cgImages[1],0,screenHeight-30-cgScroll,0);
                    if(showCg5){
                        g.drawImage(cgImages[5],0,cgY5,0);
                    }
                    if(showCg6){
                        g.drawImage(cgImages[6],(GameMain.screenWidth+4),cgY6,Graphics.RIGHT|Graphics.TOP);
                    }
                    if(showCg3){
                        g.drawImage(cgImages[3],0,cgY3,0);
                    }
                    if(showCg4){
                        g.drawImage(cgImages[4],GameMain.screenWidth,cgY4,Graphics.RIGHT|Graphics.TOP);
                        
                    }
                    if(showCg2){
                        // Image 2 bobs only after it reaches the centre, while cgBob keeps
                        // swinging 0..10..0 the whole time.
                        if(cgY2<(screenHeight-cgImages[2].getHeight())>>1){
                            g.drawImage(cgImages[2],(screenWidth-cgImages[2].getWidth())>>1,cgY2-15,0);
                        }else{
                            g.drawImage(cgImages[2],(screenWidth-cgImages[2].getWidth())>>1,cgY2-15+cgBob,0);
                        }
                        if(cgBobUp){
                            if(cgBob<10){
                                cgBob++;
                            }else{
                                cgBobUp=false;
                            }
                        }else{
                            if(cgBob>0){
                                cgBob--;
                            }else{
                                cgBobUp=true;
                            }
                        }
                    }   
                    cgMusic.play();
                    break;
                default:
                    break;
            }
            // A key released before this frame saw it is cleared only now, after this frame has
            // read it.
            if(releasedKeys !=0)keyState=0;
            releasedKeys=0;
            graphics=null;
        }catch(Exception e){
            e.printStackTrace();
        }
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }
    /**
     * Ends the intro so that the next frame of state 7 runs play; frameState 0 restarts that
     * screen's counter.
     */
    private static void resetIntro(){
        introRunning=false;
        frameState=0;
    }
    /**
     * Draws 11 black bars 16 px apart, each wipeWidth wide, which covers x 0..175 at full width.
     * Direction 1 grows the bars by 1 px per frame and sets subState 1 once they pass 16 px. Any
     * other direction shrinks them and sets subState 8 once they drop below 0. The frame that
     * changes subState draws no bars.
     */
    private void wipeTransition(int tag, int direction) {
        graphics.setColor(0);
        setClipRect(0,0,screenWidth,screenHeight);
        if(direction==1){
            wipeWidth++;
            if(wipeWidth>16){
                subState=1;
                return;
            }
        }else{
            wipeWidth--;
            if(wipeWidth<0){
                subState=8;
                return;
            }
        }
        for(int i = 0;i<11;i++){
            graphics.fillRect(i<<4,0,wipeWidth,screenHeight);
        }
    }
    /**
     * Maps a key code to one bit: codes -1..-7 map to 1024..65536 (0x400..0x10000), and the listed
     * letter codes map to the low bits or to 262144 and 524288. Any other code gives 0, so
     * pressing such a key clears keyState.
     */
    private static int keyCodeToMask(int keyCode) {
        int i = 0;
        switch (keyCode) {
            case -1:
                i = 1024;
                break;
            case -2:
                i = 2048;
                break;
            case -3:
                i = 4096;
                break;
            case -4:
                i = 8192;
                break;
            case -5:
                i = 16384;
                break;
            case -6:
                i = 32768;
                break;
            case -7:
                i = 65536;
                break;
            case 114:
                i = 2;
                break;
            case 116:
                i = 4;
                break;
            case 121:
                i = 8;
                break;
            case 102:
                i = 16;
                break;
            case 103:
                i = 32;
                break;
            case 104:
                i = 64;
                break;
            case 118:
                i = 128;
                break;
            case 98:
                i = 256;
                break;
            case 110:
                i = 512;
                break;
            case 109:
                i = 1;
                break;
            case 106:
                i = 524288;
                break;
            case 117:
                i = 262144;
        }
        return i;
    }
    /**
     * Sets keyState to the key's bit unless input is locked. On the request result screens and the
     * ending text screen it also acts on soft keys -6 and -7 directly, because paint does not read
     * keys on those screens.
     */
    public void keyPressed(final int keyCode){
        if (inputLock > 0)
            return;
        switch (gameState) {
            case 101:
                // Failed first request: -6 retries through state 100 in run, and -7 goes back to
                // the main menu.
                if (keyCode == -6) {
                    gameState = 100;
                } else if (keyCode == -7)
                    gameState = 5;
                break;
            case 102:
                if (keyCode == -6)
                    gameState = 5;
                break;
            case 104:
                // Failed second request: -6 retries through state 103, and -7 returns to the main
                // menu with a fresh exit prompt count.
                if (keyCode == -6) {
                    gameState = 103;
                } else if (keyCode == -7) {
                    resetGame();
                    idleFrames=3;
                }
                break;
            case 105:
                // Second request done: -6 restarts the level.
                if (keyCode == -6) {
                    subState = 0;
                    gameState = 2;
                }
                break;
            case 106:
                // Ending text: -7 closes the MIDlet; -6 first asks the platform to open storeUrl
                // and then closes it.
                switch (keyCode) {
                    
                    case -7:
                        cMIDlet.midlet.destroyApp(true);
                        keyState = keyCodeToMask(keyCode);
                        break;
                    case -6:
                        try {
                            cMIDlet.midlet.platformRequest(storeUrl);
                        } catch (ConnectionNotFoundException e) {
                            e.printStackTrace();
                        }
                        cMIDlet.midlet.destroyApp(true);
                        keyState = keyCodeToMask(keyCode);
                        break;
                    default:
                        keyState = keyCodeToMask(keyCode);
                }
                return;
            default:
                break;
        }
        keyState = keyCodeToMask(keyCode);
    }
    /**
     * Clears the key's bit if a paint already saw the key down. Otherwise the bit stays set for
     * one more frame, and releasedKeys makes paint clear keyState after it. Releases are handled
     * even while input is locked.
     */
    public void keyReleased(int keyCode) {
        int mask = keyCodeToMask(keyCode);
        if ((keyPrev & mask) != 0) {
            keyState &= mask ^ 0xFFFFFFFF;
        } else
            releasedKeys |= mask;
    }
    /**
     * Acts like a press, but for the key already held keyState does not change, so paint reports
     * no new press.
     */
    public void keyRepeated(int keyCode){
        if (inputLock > 0)
            return;
        keyState = keyCodeToMask(keyCode);
    }
    /**
     * Stops the music and marks the game hidden and paused; run stops repainting until showNotify.
     */
    protected void hideNotify(){
        paused = true;
        hidden =true;
        if(bgMusic!=null)
            bgMusic.stop();
    }
    /**
     * If the game was hidden during play (introRunning false), it comes back on the pause screen
     * with input locked for 2 frames. Music resumes unless on the splash or CG screen.
     */
    protected void showNotify(){
        hidden=false;
        paused = false;
        if(gameState == 7 && !introRunning){
            frameState = -1;
            gameState = 9;
            setPauseFrames(2);
        }
        if(soundOn&&gameState!=1&&gameState!=107)
            bgMusic.play();
    }
    /**
     * Queues a repaint and waits until paint has run, so each pass of the loop draws exactly one
     * frame.
     */
    private static void flushRepaint(){
        instance.repaint();
        instance.serviceRepaints();
    }
    /**
     * While visible, repaints target+1 times and waits interval ms after each; while hidden, it
     * loops without counting. A wait also ends if the clock goes backward. sleepFrames(1, 200)
     * draws 2 frames over about 400 ms.
     */
    private static void sleepFrames(int target, int interval) {
        long t1 = System.currentTimeMillis();
        frameCounter = -1;
        while (frameCounter < target) {
            Thread.yield();
            if (!hidden) {
                flushRepaint();
                frameCounter++;
                long t2;
                do {
                    Thread.yield();
                    t2 = System.currentTimeMillis() - t1;
                } while ((t2 < interval) && (t2 >= 0));
                t1 = System.currentTimeMillis();
            }
        }
    }
    
    /**
     * Frame thread: loads the splash and menu images and shows splash phase 1, then phase 2. It
     * then repaints about every 70 ms until gameState is 0, handling the Connector requests of
     * states 100 and 103 between frames. When the loop ends, the MIDlet is destroyed.
     */
    public void run(){
        font=Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight=(short)font.getHeight();
        Thread.yield();
        try{
            imgBbox=Image.createImage("/bbox.png");
            imgRed=Image.createImage("/red.png");
            imgJieshu=Image.createImage("/jieshu.png");
            imgMao=Image.createImage("/mao.png");
            if(aImg[0] == null)
                loadImageSlot(0, "/fengmian.png");
        }catch(Exception e){}
        
        gameState=1;
        phase=1;
        // Phase 1 lasts two repaints 200 ms apart, and phase 2 two repaints 100 ms apart.
        sleepFrames(1, 200);
        phase=2;
        sleepFrames(1, 100);
        while(gameState!=0){
            Thread.yield();
            if(!hidden){
                // The input lock counts down once per visible frame.
                if(inputLock>0)inputLock--;
                frameStart=System.currentTimeMillis();
                flushRepaint();
                // Trial: 1000 frames of play, at least 70 s at 70 ms each, end the trial and
                // return to the main menu. Clearing demoMode means this happens only once.
                if(demoMode&&gameState==7){
                    aliveTicks++;
                    idleFrames=3;
                    System.out.println(aliveTicks);
                    if(aliveTicks==1000){
                        demoMode=false;
                        resetGame();
                    }
                }
                // Waits until 70 ms after the frame started, except while paused. A negative
                // elapsed time also ends the wait.
                if(!paused){
                    long t2;
                    do{
                        Thread.yield();
                        t2=System.currentTimeMillis()-frameStart;
                    }while ((t2<70)&&(t2>=0));
                }
            }
            switch (gameState){
                case 100:
                    // First request, made only while nothing is unlocked. Success raises saveLevel
                    // to 1, rewrites the store with one record holding it and shows the success
                    // screen; failure shows the fail screen.
                    if(saveLevel==0){
                        net=Connector.getInstance();
                        boolean isGood=net.request(cMIDlet.midlet,instance,4,payHint1,0);
                        if(isGood){
                            saveLevel++;
                            try{
                                // The old store is deleted so that the new record is record 1, the
                                // one the constructor reads.
                                RecordStore.deleteRecordStore("myRms");
                            }catch(RecordStoreException localRecordStoreException){}
                            try{
                                RecordStore store = RecordStore.openRecordStore("myRms", true);
                                byte[] bbs=new byte[1];
                                bbs[0]=saveLevel;
                                store.addRecord(bbs, 0, bbs.length);
                                store.closeRecordStore();
                            }catch(RecordStoreException e){}
                            gameState=102;
                        }else
                            gameState=101;
                    }
                    break;
                case 103:
                    // Second request, reached from the exit prompt: success leads to screen 105,
                    // failure to screen 104.
                    net=Connector.getInstance();
                    boolean is_good=net.request(cMIDlet.midlet,instance,1,payHint2,1);
                    if(is_good){
                        gameState=105;
                    }else
                        gameState=104;
                    break;
                default:
                    break;
            }
        }
        cMIDlet.midlet.destroyApp(true);
    }
    /**
     * Reads a big-endian unsigned 16-bit value, so bytes 0x01 0x2C give 300. At end of stream both
     * reads return -1 and the result is 0xFFFF.
     */
    public static int readUShort(InputStream in) throws IOException {
        return (in.read() & 0xFF)<<8 | in.read() & 0xFF;
    }
    /**
     * Returns the next byte as 0..255, or -1 at end of stream or on any exception.
     */
    static int readByte(InputStream in) {
        try {
            return in.read();
        } catch (Exception e) {  }
        return -1;
    }
    /**
     * Reads count bytes one at a time into buffer from offset and returns count, or -1 if anything
     * throws. End of stream is not detected, so any missing bytes are stored as -1.
     */
    public static int readBytes(InputStream in,
    byte[] buffer, int offset, int count) {
        try {
            for (int i = 0; i < count; i++)
                buffer[(offset + i)] = ((byte)in.read());
            return count;
        } catch (Exception localException) {
        }
        return -1;
    }
    /**
     * Reads an unsigned big-endian 16-bit value from buffer at offset, undoing the sign of each
     * byte. Bytes 0x01 and 0xF4 (-12) give 256 - 12 + 256 = 500.
     */
    static final int readShortAt(byte[] buffer, int offset)
    {
        int i = buffer[offset];
        offset++;
        if (i < 0)
            i += 256;
        int j = (i <<8) + buffer[offset];
        if (buffer[offset] < 0)
            j += 256;
        return j;
    }
    /**
     * Loads a level map: a header of four unsigned shorts (width, height, tileW, tileH), then two
     * layers of width*height cells, two bytes each. Returns 8 plus the bytes read, or -1 if
     * anything throws, such as when the resource is missing. Example: width 100 and height 15 give
     * 3000 bytes per layer, a 6000-byte array, mapOffset 3000 and a return value of 6008.
     */
    private int loadTileMap(String path) {
        int i = 0;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            tileData = new byte[1][];
            mapWidth = new int[1];
            mapHeight = new int[1];
            mapOffset = new int[1];
            
            for (int layer = 0; layer < 1; layer++) {
                mapWidth[0] = readUShort(in);   
                mapHeight[0] = readUShort(in);  
                tileW = readUShort(in);
                tileH = readUShort(in);
                int j = mapHeight[0] * mapWidth[0] << 1;
                int k = j << 1;
                mapOffset[0] = j;
                tileData[0] = new byte[k];
                i = 8 + readBytes(in, tileData[0], 0, k);
            }
            in.close();
        } catch (Exception localException) {
            System.out.println("err");
            return -1;
        }
        return i;
    }
    
    /**
     * Reads the sprite layer file into CameraView.layers. Each layer holds type and module count
     * as shorts, 4 bytes per module, and a frame count. Each frame holds a skipped byte, a part
     * count byte, 4 bytes per part and 8 hitbox bytes. Then come an animation count and, per
     * animation, a block size byte, a length byte, 2 bytes per frame, a flag byte and up to four
     * short parameters. Returns the total bytes consumed, or 0 on any exception.
     */
    private int loadLevelData(){
        try{
            InputStream in = getClass().getResourceAsStream("/a.bin");
            // Count of layer records that follow; j tracks the byte offset, starting after this
            // 2-byte count.
            int spriteCount = readUShort(in);
            int j = 2;   
            CameraView.layers = new Layer[spriteCount];
            for (int i1 = 0; i1 < spriteCount; i1++){
                Layer layer = new Layer();
                CameraView.layers[i1]=layer;
                int start = j;
                layer.layerType=readUShort(in); 
                int moduleCount = readUShort(in); 
                layer.regions=new byte[moduleCount << 2];
                int read = 4 + readBytes(in,layer.regions,0,moduleCount << 2);
                int frameCount = readUShort(in);
                read += 2;
                layer.hitboxes=new byte[frameCount << 3];
                layer.cells=new byte[frameCount][];
                for (int f = 0; f < frameCount; f++){
                    // The byte before each frame's part count is read and discarded.
                    readByte(in);
                    int partCount = readByte(in);
                    read += 2;
                    layer.cells[f]=new byte[partCount << 2];
                    read = read + readBytes(in,layer.cells[f],0,partCount << 2)
                            + readBytes(in,layer.hitboxes,f << 3,8);
                }
                int animCount = readUShort(in);
                read += 2;
                layer.animLengths=new byte[animCount];
                layer.animData=new byte[animCount][];
                layer.animFlags=new byte[animCount];
                layer.data=new short[animCount << 2];
                for(int a = 0; a < animCount; a++){
                    int blockSize = readByte(in);
                    int length = readByte(in);
                    read += 2;
                    layer.animLengths[a] = (byte)length;
                    layer.animData[a] =new byte[length << 1];
                    read += readBytes(in,layer.animData[a],0,length << 1);
                    layer.animFlags[a] =(byte)readByte(in);
                    read++;
                    
                    // The parameter count is whatever remains of the block after the length byte,
                    // the 2*length frame bytes and the flag byte. For example, blockSize 10 with
                    // length 2 gives (10-1-4-1)/2 = 2 parameters. data has four slots per
                    // entry, so at most four fit.
                    int paramCount = (blockSize - 1 - (length << 1) - 1) / 2;
                    for (int p = 0; p < paramCount; p++){
                        layer.data[(a << 2) + p] =(short)readUShort(in);
                        read += 2;
                    }
                }
                j = start + read;
            }
            in.close();
            return j;
        }
        catch (Exception localException){
            System.out.println(localException);
            return 0;
        }
    }
    /**
     * Sets the clip on the Graphics of the current paint. This only works inside paint, because
     * paint sets graphics to null when it ends normally.
     */
    private static final void setClipRect(int x, int y, int width, int length) {
        graphics.setClip(x, y, width, length);
    }
    /**
     * Draws pageLines lines from scrollIndex with a one-pixel outline in outlineColor and a fill
     * in fillColor. Keys -5, -6 or 103 (0xC020) advance a page. It returns true once past the end
     * and resets scrollIndex to 0, so the next text starts at its first line. The story and ending
     * texts are clipped to a 60-px band.
     */
    private boolean drawScrollText(String[] lines, int x, int y, int anchor, int pageLines,
    int outlineColor, int fillColor){
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setColor(outlineColor);
        // Dialogue during play may draw anywhere, while the story and ending texts stay inside the
        // 60-px band.
        if((lines != storyLines)&&(lines != endingStory)){
            graphics.setClip(0,0,screenWidth,screenHeight);
        }else{
            graphics.setClip(0,148,screenWidth,60);
        }
        // Line pitch is the font height plus 1, leaving room for the 1-px outline.
        int w = font.getHeight() + 1;
        int length = lines.length;
        for (int m = 0; m < pageLines; m++) {
            if(m + scrollIndex < length)
                graphics.setColor(outlineColor);
            graphics.drawString(lines[m + scrollIndex], x - 1, y + m * w,anchor);
            graphics.drawString(lines[m + scrollIndex], x + 1, y + m * w,anchor);
            graphics.drawString(lines[m + scrollIndex], x, y + m * w - 1,anchor);
            graphics.drawString(lines[m + scrollIndex], x, y + m * w + 1,anchor);
            graphics.setColor(fillColor);
            graphics.drawString(lines[m + scrollIndex], x, y + m * w,anchor);
        }
        // Each advance key press moves scrollIndex forward one page. For introLines1 (8 lines, 2
        // per page), the fourth press returns true.
        if((keyPressed & 0xC020)!=0){
            scrollIndex+=pageLines;
            if(scrollIndex>=length){
                scrollIndex=0;
                return true;
            }
        }
        return false;
    }
    /**
     * Draws the five pause menu labels centred on x 88 at y 60, 76, 92, 108 and 124 (44 + 16*row),
     * in black with a white outline. The sound label has soundLabel appended.
     */
    private static void drawMenuItems(Graphics g, int paramInt1, int paramInt2){
        g.setClip(0,0,screenWidth,screenHeight);
        int row = 1;
        for(int j = 0;j < menuItems.length;j++){
            String str=menuItems[j];
            if(j ==2)
                str=menuItems[j]+soundLabel;
            int itemY=44+(row<<4);
            int itemX=88;
            graphics.setFont(font);
            graphics.setColor(16777215);
            graphics.drawString(str,itemX+1,itemY,Graphics.TOP|Graphics.HCENTER);
            graphics.drawString(str,itemX-1,itemY,Graphics.TOP|Graphics.HCENTER);
            graphics.drawString(str,itemX,itemY+1,Graphics.TOP|Graphics.HCENTER);
            graphics.drawString(str,itemX,itemY-1,Graphics.TOP|Graphics.HCENTER);
            graphics.setColor(0);
            graphics.drawString(str,itemX,itemY,Graphics.TOP|Graphics.HCENTER);
            row++;
        }
    }
    /**
     * Redraws the label under the cursor in black with a green outline, at the same y as
     * drawMenuItems. For menuIndex 3 with no hidden entries, m is 2 and y = 44 + 32 + 16 = 92.
     * Each entry with bit 0x20000 before the cursor is hidden and lowers m by one. A row whose
     * first entry is not 39 moves the bar 10 px down.
     */
    private static void drawOptionBar(int paramInt) {
        if (optionCount <= 0)
            return;
        int y = 44;
        if ((currentMenu[0] & 0xFFFF) != 39)
            y += 10;
        int m = menuIndex - 1;
        for (int i = 0; i < menuIndex; i++) {
            if ((currentMenu[i] & 0x20000) != 0)
                m--;
        }
        String itemText = menuItems[m];
        if (m == 2)
            itemText = menuItems[m] + soundLabel;
        drawCenteredText(itemText, -1, y + (m << 4) + 16, 0, 65280);
    }
    
    /**
     * Opens the exit prompt in state 9 with a full redraw and uses up one of idleFrames. When none
     * are left, it goes to the second Connector request, state 103, instead.
     */
    public static void showExitConfirm() {
        frameState = -1;
        showExit = true;
        gameState = 9;
        idleFrames--;
        if (idleFrames <= 0)
            gameState = 103;
    }
    /**
     * Draws the main menu or runs its opening. Mode 2 runs 11 frames and switches to mode 1. The
     * trailing block already counts that frame as one step of mode 1, so mode 1 draws 16 frames
     * before switching to mode 3 and state 5 with stage 6. State 5 then keeps calling this in mode
     * 3.
     */
    private void updateStage(){
        if(frameState<=0&&stage==1)
            clearBackground();
        switch(transitionType){
            case 0:
                frameState=1;
                break;
            case 1:
            case 3:
                if(transitionStep==0){
                    titleTop=100;
                    titleBottom=104;
                }else if(transitionStep>=11&&transitionStep<=16){
                    titleTop=titleTop-8;
                    titleBottom=titleBottom+8;
                }
                // Draws the cover picture, the label under the cursor taken from the strip, and a
                // cursor that bobs 2 px: 6 frames high and 7 low (blinkTick 0..12).
                graphics.drawImage(aImg[0],0,0,Graphics.TOP|Graphics.LEFT);
                setClipRect(57+menuOffsetX,176+menuOffsetY,59,14);
                graphics.drawImage(aImg[1],57+menuOffsetX,176+menuOffsetY-(menuIndex-1)*14,Graphics.TOP|Graphics.LEFT);
                setClipRect(0,0,screenWidth,screenHeight);
                if (blinkTick < 6) {
                    graphics.setClip(119 + menuOffsetX, 174 + menuOffsetY, 20, 11);
                    graphics.drawImage(imgMao, 119 + menuOffsetX, 174 + menuOffsetY, 0);
                }
                if (blinkTick >= 6) {
                    graphics.setClip(119 + menuOffsetX, 176 + menuOffsetY, 20, 11);
                    graphics.drawImage(imgMao, 119 + menuOffsetX, 176 + menuOffsetY, 0);
                }
                blinkTick++;
                if (blinkTick > 12)
                    blinkTick = 0;
                break;
            case 2:
                frameState=1;
                if(transitionStep==0){
                    titleTop=20;
                    titleBottom=184;
                }else if(transitionStep >=1&&transitionStep<=10){
                    titleTop=titleTop + 8;
                    titleBottom=titleBottom - 8;
                }
                transitionStep++;
                if(transitionStep>=11){
                    gameState=4;
                    transitionStep=0;
                    transitionType=1;
                    frameState=0;
                }
                break;
            default:
                break;
        }
        if(transitionType==1){
            frameState=0;
            transitionStep++;
            if(transitionStep>=17){
                transitionType=3;
                selectedItem=-1;
                stage=6;
                gameState=5;
                frameState=0;
            }
        }
    }
    /**
     * Dialogue frame: the box, the speaker picture and a marker bobbing 2 px, 4 frames high and 2
     * low (blinkTick2 0..5).
     */
    private static void drawDialogFrame() {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        setClipRect(3, 144, 173, 64);
        graphics.drawImage(imgDuihua, 3, 144, Graphics.TOP|Graphics.LEFT);
        graphics.setClip(17, 146, 29, 15);
        graphics.drawImage(imgTa, 17, 146, 0);
        if (blinkTick2 < 4) {
            graphics.setClip(140, 185, 8, 4);
            graphics.drawImage(imgSan, 140, 185, 0);
        }
        if (blinkTick2 >= 4) {
            graphics.setClip(140, 187, 8, 4);
            graphics.drawImage(imgSan, 140, 187, 0);
        }
        blinkTick2++;
        if (blinkTick2 > 5)
            blinkTick2 = 0;
    }
    public static void markMenuShown() {
        if (menuShown)
            return;
        menuShown = true;
    }
    /**
     * Draws the map at pixel scroll (scrollX, scrollY). The visible range is screenWidth/tileW + 2
     * columns by screenHeight/tileH + 1 rows. Only columns or rows that entered that range since
     * the last call are drawn into the 22x17-tile ring buffer, so each new tile lands in the slot
     * of one that left. The buffer is then copied to the screen.
     */
    private void drawMap(int scrollX, int scrollY) {
        Graphics buffer = bufferGraphics;
        setClipRect(0, 0, screenWidth, screenHeight);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        int startCol = scrollX / tileW;
        int endCol = startCol + screenWidth / tileW + 1;
        int startRow = scrollY / tileH;
        int endRow = startRow + screenHeight / tileH;
        if (needRedraw) {
            needRedraw = false;
            drawTiles(buffer, startCol, startRow, endCol, endRow);
            cacheLeft = startCol;
            cacheRight = endCol;
            cacheTop = startRow;
            cacheBottom = endRow;
        }
        // Example: startCol moving from 4 to 5 with cacheRight 25 draws only column 26, which
        // wraps to buffer x 26*16 % 352 = 64, the slot of column 4.
        if (cacheLeft != startCol) {
            int from;
            int to;
            if (cacheLeft < startCol) {
                from = cacheRight + 1;
                to = endCol;
            } else {
                from = startCol;
                to = cacheLeft - 1;
            }
            drawTiles(buffer, from, startRow, to, endRow);
            cacheLeft = startCol;
            cacheRight = endCol;
        }
        // Rows are handled the same way, using the updated column range.
        if (cacheTop != startRow) {
            int from;
            int to;
            if (cacheTop < startRow) {
                from = cacheBottom + 1;
                to = endRow;
            } else {
                from = startRow;
                to = cacheTop - 1;
            }
            drawTiles(buffer, startCol, from, endCol, to);
            cacheTop = startRow;
            cacheBottom = endRow;
        }
        // 环形缓冲区，按回绕位置分块绘制
        int srcX = scrollX % bufferWidth;
        int srcY = scrollY % bufferHeight;
        int endX = (scrollX + screenWidth) % bufferWidth;
        int endY = (scrollY + screenHeight) % bufferHeight;
        // srcX and srcY are where the screen's top-left corner sits in the buffer, and endX and
        // endY where its far edges wrap to. With scrollX 100, srcX is 100 and endX is 420 % 352 =
        // 68. The first copy then takes buffer x 100..351 to screen x 0..251, and the second takes
        // buffer x 0..67 to screen x 252..319.
        if (endX > srcX) {
            if (endY > srcY) {
                blitBuffer(srcX, srcY, screenWidth, screenHeight, 0, 0);
                return;
            }
            blitBuffer(srcX, srcY, screenWidth, screenHeight - endY, 0, 0);
            blitBuffer(srcX, 0, screenWidth, endY, 0, screenHeight - endY);
            return;
        }
        if (endY > srcY) {
            blitBuffer(srcX, srcY, screenWidth - endX, screenHeight, 0, 0);
            blitBuffer(0, srcY, endX, screenHeight, screenWidth - endX, 0);
            return;
        }
        blitBuffer(srcX, srcY, screenWidth - endX, screenHeight - endY, 0, 0);
        blitBuffer(srcX, 0, screenWidth - endX, endY, 0, screenHeight - endY);
        blitBuffer(0, srcY, endX, screenHeight - endY, screenWidth - endX, 0);
        blitBuffer(0, 0, endX, endY, screenWidth - endX, screenHeight - endY);
    }
    /**
     * Copies a buffer rectangle to the screen: it clips to the destination and draws the whole
     * buffer shifted so that (srcX, srcY) lands on (destX, destY).
     */
    private static void blitBuffer(int srcX, int srcY, int width, int height, int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.clipRect(destX, destY, width, height);
        graphics.drawImage(mapBuffer, destX - srcX, destY - srcY, Graphics.TOP|Graphics.LEFT);
    }
    /**
     * Draws the tiles of an inclusive column and row range into the buffer, at positions wrapped
     * modulo its size. Cells outside the map keep their old contents. For each cell, the back
     * layer (second block, image slot 1) is drawn first and the front layer (first block, image
     * slot 0) on top. A flags byte of -1 means no tile.
     */
    private void drawTiles(Graphics g, int colStart, int rowStart, int colEnd, int rowEnd) {
        int tileSet = levelTileSet[levelIndex];
        DirectGraphics dg = bufferDirectGraphics;
        int bufY = rowStart * tileH % bufferHeight;
        for (int row = rowStart; row <= rowEnd; row++) {
            int bufX = colStart * tileW % bufferWidth;
            for (int col = colStart; col <= colEnd; col++) {
                // Byte index of the cell is (row * width + col) * 2, because << binds more loosely
                // than +.
                int cell = col >= 0 && col < mapWidth[0] && row >= 0 && row < mapHeight[0] ? row * mapWidth[0] + col << 1 : -1;
                g.setClip(bufX, bufY, tileW, tileH);
                if (cell != -1) {
                    for (byte layer = 0; layer <= 1; layer++) {
                        int offset = 0;
                        if (layer < 1) {
                            offset = mapOffset[0];
                        }
                        byte flags;
                        if ((flags = tileData[0][cell + offset]) != -1) {
                            int cols = layer == 1 ? tileCols[tileSet][0] : tileCols[tileSet][1];
                            // The tile number is the second byte plus bit 0 of the flags as bit 8,
                            // so it goes up to 511. Tiles run left to right across the tileset
                            // rows; with 16 tiles per row, tile 35 is at column 3, row 2.
                            int tile = (tileData[0][cell + offset + 1] & 0xff) + ((flags & 1) << 8);
                            int srcY = tile / cols * tileH;
                            int srcX = tile % cols * tileW;
                            tileSrcX = srcX;
                            tileSrcY = srcY;
                            if (layer > 0) {
                                // Flag bits 0x40 and 0x80 select mirroring; without either, the
                                // plain Graphics path is used.
                                if ((flags & 0xc0) == 0) {
                                    g.drawImage(tileImages[tileSet][0], bufX - srcX, bufY - srcY, Graphics.TOP|Graphics.LEFT);
                                } else {
                                    int transform = tileTransform(flags, tileImages[tileSet][0].getWidth(), tileImages[tileSet][0].getHeight());
                                    dg.drawImage(tileImages[tileSet][0], bufX - tileSrcX, bufY - tileSrcY, 20, transform);
                                }
                            } else if ((flags & 0xc0) == 0) {
                                g.drawImage(tileImages[tileSet][1], bufX - srcX, bufY - srcY, Graphics.TOP|Graphics.LEFT);
                            } else {
                                int transform = tileTransform(flags, tileImages[tileSet][1].getWidth(), tileImages[tileSet][1].getHeight());
                                dg.drawImage(tileImages[tileSet][1], bufX - tileSrcX, bufY - tileSrcY, 20, transform);
                            }
                        }
                    }
                }
                // Wraps the buffer position so that the strip being drawn continues at the
                // buffer's opposite edge.
                if ((bufX += tileW) >= bufferWidth) {
                    bufX -= bufferWidth;
                }
            }
            if ((bufY += tileH) >= bufferHeight) {
                bufY -= bufferHeight;
            }
        }
    }
    /**
     * Returns the DirectGraphics transform for the flip bits and mirrors tileSrcX and tileSrcY,
     * because a flipped image puts the tile at the mirrored position. 0x40 alone gives
     * FLIP_HORIZONTAL (8192), 0x80 alone FLIP_VERTICAL (16384), and both together ROTATE_180.
     * Example: image width 256, tileSrcX 32 and tileW 16 give 256 - 32 - 16 = 208.
     */
    private int tileTransform(int flags, int imageWidth, int imageHeight) {
        int transform = 0;
        if ((flags & 0x40) != 0) {
            if ((flags & 0x80) != 0) {
                transform = 180;
                tileSrcX = imageWidth - tileSrcX - tileW;
                tileSrcY = imageHeight - tileSrcY - tileH;
            } else {
                transform = 8192;
                tileSrcX = imageWidth - tileSrcX - tileW;
            }
        } else if ((flags & 0x80) != 0) {
            transform = 16384;
            tileSrcY = imageHeight - tileSrcY - tileH;
        }
        return transform;
    }
    /**
     * Returns the type of a front-layer cell from flag bits 1..5, with type 2 returned as 1 and
     * type 1 as 3. Positions outside the map give 3. Example: flags 0x04 give type 2, returned as
     * 1; an empty cell (flags -1) gives 31.
     */
    public static byte getTileType(int col, int row) {
        if (col >= 0 && col < mapWidth[0] && row >= 0 && row < mapHeight[0]) {
            byte type;
            if ((type = (byte) ((tileData[0][row * mapWidth[0] + col << 1] & 0x3e) >> 1)) == 2) {
                return 1;
            }
            if (type == 1) {
                return 3;
            }
            return type;
        }
        return 3;
    }
    /**
     * Draws text with its top-left at (x, y), centred on the screen when x is -1. An outline
     * colour of 0 or more adds a 1-px outline by drawing the text four times, offset, in that
     * colour. Resets the clip to the full screen.
     */
    private static void drawCenteredText(String text, int x, int y, int color, int outlineColor) {
        if (x == -1) {
            x = (screenWidth - font.stringWidth(text)) / 2;
        }
        graphics.setFont(font);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        if (outlineColor >= 0) {
            graphics.setColor(outlineColor);
            graphics.drawString(text, x + 1, y, Graphics.TOP|Graphics.LEFT);
            graphics.drawString(text, x - 1, y, Graphics.TOP|Graphics.LEFT);
            graphics.drawString(text, x, y + 1, Graphics.TOP|Graphics.LEFT);
            graphics.drawString(text, x, y - 1, Graphics.TOP|Graphics.LEFT);
        }
        graphics.setColor(color);
        graphics.drawString(text, x, y, Graphics.TOP|Graphics.LEFT);
    }
    /**
     * Soft key labels along the bottom: the left one at x 3 and the right one ending 2 px from the
     * right edge, black with a white outline. A null argument skips that label.
     */
    private static void drawSoftKeys(String left, String right) {
        if (left != null) {
            drawCenteredText(left, 3, screenHeight - fontHeight, 0, 16777215);
        }
        if (right != null) {
            drawCenteredText(right, screenWidth - font.stringWidth(right) - 2, screenHeight - fontHeight, 0, 16777215);
        }
    }
    private static void drawDialogText(String text, int color) {
        int start = 0;
        // Paging forward needs a page left (pageCursor below pageCount-1) and is blocked once the
        // text has ended. Paging back works through this branch, or through the next one after the
        // end.
        if (pageCommand != -1 && !pageEnd) {
            if (pageCommand == 1) {
                if (pageCursor < pageCount - 1) {
                    pageCursor++;
                    textOffset += 10;
                }
            } else if (pageCursor > 0) {
                pageCursor--;
                System.out.println("page = " + pageCursor);
                textOffset -= 10;
            }
            pageCommand = -1;
        } else if (pageEnd && textOffset > 0 && pageCommand == 2 && pageCursor > 0) {
            textOffset -= 10;
            pageCursor--;
            pageCommand = -1;
        }
        int lineY = 2 - textOffset * (fontHeight + 1);
        pageEnd = false;
        while (lineY < 2 + (fontHeight + 1) * 10) {
            int end;
            if ((end = text.indexOf('^', start)) == -1) {
                end = text.length();
            }
            String line = text.substring(start, end);
            if (lineY >= 2) {
                drawCenteredText(line, (screenWidth - font.stringWidth(line)) / 2 + 1, lineY + 1, 0x444444, 0);
                drawCenteredText(line, -1, lineY, color, -1);
            }
            lineY += fontHeight + 1;
            // Past the last line: marks the end so that further forward paging is ignored.
            if ((start = end + 1) > text.length()) {
                pageEnd = true;
                return;
            }
        }
    }
    //清掉背景黑
    private static void clearBackground(){
        if(transitionStep<17&&aImg[0]!=null){
            graphics.setClip(0,0,screenWidth,screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0,0,screenWidth,screenHeight);
        }
    }
    /**
     * Returns to the main menu for a new run. It resets the cursor, flags, lives and the seven
     * score digits, and sets introRunning so that the next level starts with its intro. levelIndex
     * and saveLevel keep their values.
     */
    private void resetGame(){
        menuIndex=1;
        pauseTimer=0;
        resumeFlag=false;
        selectedItem=-1;
        subState=0;
        introRunning=true;
        showExit=false;
        gameOver=false;
        gameState=5;
        gridIndex=0;
        heroLife=3;
        scoreDigit1=scoreDigit0=scoreDigit2=scoreDigit3=scoreDigit4=scoreDigit5=scoreDigit6=0;
    }
    /**
     * Locks input for the given number of frames and forgets all keys, so a key held across the
     * change does not count as a new press.
     */
    private static void setPauseFrames(int frames){
        inputLock = frames;
        keyPrev = 0;
        keyPressed = 0;
        keyState = 0;
    }
    /**
     * Moves the cursor with the up group (0x1414) or the down group (0x2940), wrapping at both
     * ends and skipping entries with bit 0x20000. Each move sets pauseTimer to 6, which state 5
     * uses to hold input. The left soft key, -5 or key 103 picks the entry with delay 3. A row
     * with at most one option picks its last entry on its own, and with none onMenuSelect runs at
     * once.
     */
    private void updateMenuCursor(){
        if(optionCount>1){
            if((keyPressed & 0x1414)!=0){
                do{
                    menuIndex--;
                    if(menuIndex<=0)
                        menuIndex=currentMenu.length-3;
                }while((currentMenu[menuIndex]&0x20000)!=0);
                frameState=0;
                pauseTimer=6;
            }else if((keyPressed & 0x2940)!=0){
                do{
                    menuIndex++;
                    if(menuIndex>currentMenu.length-3)
                        menuIndex=1;
                }while((currentMenu[menuIndex]&0x20000)!=0);
                frameState=0;
                pauseTimer=6;
            }
            if(((keyPressed & 0x4020)!=0||(keyPressed&0x8000)!=0)&&optionCount>1){
                selectedItem=currentMenu[menuIndex];
                delay=3;
            }
        }else{
            selectedItem=currentMenu[currentMenu.length-1];
            delay=3;
            if(optionCount==0)
                onMenuSelect(selectedItem);
        }
    }
    /**
     * Makes the given row the current menu and counts its selectable entries (indexes 1..length-3
     * without bit 0x20000). It puts the cursor on the first of them, or leaves it at 1 if there
     * are none, and clears any pending pick.
     */
    private static void loadStageMenu(int row, int paramInt2) {
        menuIndex = 1;
        currentMenu = stageStrings[row];
        optionCount = 0;
        for (int i = 1; i <= currentMenu.length - 3; i++) {
            if ((currentMenu[i] & 0x20000) == 0)
                optionCount++;
        }
        if (optionCount > 0) {
            while ((currentMenu[menuIndex] & 0x20000) != 0) {
                menuIndex++;
                if (menuIndex > currentMenu.length - 3)
                    menuIndex = 1;
            }
        }
        delay = 0;
        selectedItem = -1;
    }
    /**
     * Runs a menu pick for the current state, using the low 16 bits as the item id. In the main
     * menu: 1 starts the story if unlocked and otherwise goes to the first request; 2 to 4 open
     * the text page; 5 opens the Connector screen; 27 rebuilds the main menu with the cursor on
     * entry 5; 30, 33 and 34 lead to loading. Any other id, including -1 from idle frames, does
     * nothing.
     */
    private void onMenuSelect(int entry){
        switch (gameState){
            case 5:
                int item = entry & 0xFFFF;
                switch (item){
                    case 1:
                        if (unitsPerLevel <= saveLevel) {
                            levelIndex = 0;
                            subState = 0;
                            pageCommand = -1;
                            menuState = 0;
                            gameState = 22;
                            return;
                        } 
                        gameState = 100;
                        return;
                    case 2:
                    case 3:
                    case 4:
                         frameState = 0;
                         menuAction = ((byte) item);
                         gameState = 11;
                         return;
                    case 5:
                        net = Connector.getInstance();
                        net.show(cMIDlet.midlet);
                        return;
                    case 27:
                        loadStageMenu(0, 1);
                        gameState = 5;
                        menuIndex = 5;
                        frameState = 1;
                        return;
                    case 30:   
                        break;
                    case 33:
                    case 34:
                        // 33 and 34 turn sound on and start the music before loading.
                        soundOn = true;
                        soundLabel = (soundOn ? "开启" : "关闭");
                        if (!soundOn) 
                            bgMusic.stop();
                        else
                            bgMusic.play();
                        break;
                    default:
                        return;
                }                    
                // Loading: input is locked, main menu row 0 is prepared for when loading ends, and
                // state 6 starts from step 0. The menu appears once loading hands over to
                // updateStage's transition.
                setPauseFrames(10);
                gameState = 5;
                loadStageMenu(0, 1);
                gameState = 6;
                loadCount = 0;
                frameState = 0;
                break;
            // Pause menu: 1 (or 36) resumes play, 2 returns to the main menu, 3 toggles sound, 4
            // shows the key help page, 5 opens the Connector screen.
            case 9:
                switch (entry & 0xFFFF){
                    
                    case 36:  
                    case 1:
                        gameState=7;
                        break;  
                    case 2:
                        resetGame();
                        break;
                    case 3:
                        soundOn=!soundOn;
                        soundLabel=(soundOn?"开启":"关闭");
                        if(!soundOn){
                            bgMusic.stop();
                        }else
                            bgMusic.play();
                        break;  
                    case 4:
                        gameState=11;
                        menuAction=3;
                        break;  
                    case 5:
                        net=Connector.getInstance();
                        net.show(cMIDlet.midlet);
                        break;
                }
                break;
        }
    }
    
    /**
     * Reads five sounds stored back to back in one resource into byte arrays and creates one
     * realized Player for each, typed by soundSizes. An exception stops at the sound that failed
     * and leaves the later players null.
     */
    private static void loadSounds(String path) {
        try {
            InputStream stream = "a".getClass().getResourceAsStream(path);
            for (int i = 0; i < players.length; i++) {
                int size = soundSizes[i << 1];
                soundBytes[i] = new byte[size];
                readBytes(stream, soundBytes[i], 0, size);
                if (soundBytes[i] != null) {
                    soundStreams[i] = new ByteArrayInputStream(soundBytes[i]);
                    soundTypes[i] = (byte) soundSizes[(i << 1) + 1];
                    players[i] = Manager.createPlayer(soundStreams[i], soundMimes[soundTypes[i]]);
                    players[i].realize();
                }
            }
            stream.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Plays sound 0..4 only if sound is on and the game is not paused. If any player is already
     * STARTED, the request is dropped, so sounds never overlap or cut each other off.
     */
    public static void playSoundIndex(int index){
        if(soundOn){
            if ((index >= 0) && (!paused)){
                if(index < players.length){
                    boolean playing = false;
                    for(int j = 0;j < players.length;j++){
                        if(players[j]==null)continue;
                        if(players[j].getState() == Player.STARTED){
                            playing = true;
                            break;
                        }
                    }
                    if(playing)
                    return;
                    try{
                        for(int i = 0; i < players.length; i++){
                            if(players[i] == null) continue;
                            if(players[i].getState() == Player.STARTED){
                                players[i].stop();
                                players[i].deallocate();
                            }
                            
                        }
                        
                    }catch(Exception e){}
                    // The chosen player is realized and prefetched before it starts; if this
                    // throws, the exception is printed and the sound is skipped.
                    try{
                        if(players[index]!=null){
                            players[index].realize();
                            players[index].prefetch();
                            players[index].start();
                        }
                    }catch(Exception localException){
                        localException.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Tries to load CG images 0 to 6; a failure is printed and leaves that slot unchanged. Success
     * is judged by image 6 alone.
     */
    private static boolean loadCgImages(){
        for (int i = 0; i < 7; i++) {
            try {
                cgImages[i] =Image.createImage("/CG/" + Integer.toString(i) + ".png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (cgImages[6] != null)
            return true;
        return false;
    }
    /**
     * Drops the CG images once the CG is over and asks for garbage collection.
     */
    private static void clearCgImages() {
        for (int i = 0; i < cgImages.length; i++)
            cgImages[i] = null;
        System.gc();
    }
}
