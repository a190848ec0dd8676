/*
 * Runs a tile-map game for a 128 x 128 screen as a stage machine: a loading bar, a day card, play,
 * and three end screens. In play the hero must finish a per-level number of tasks before the clock
 * runs out or a villager catches him. update runs one tick and records the next stage, applyStage
 * enters that stage, and paint draws the current one. keyPressed and keyReleased only set fields
 * that the next play tick reads. In play, tickPlay moves the hero 4 px against object boxes and
 * the tile map, counts work on the NPC he touches while the action key is held, steps each
 * villager 2 px through the tryMove methods, and refreshes visibility and the y-sorted draw queue
 * that paintPlay walks. Many int fields are scratch values shared by all methods, so a call to
 * another method may overwrite them.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen {

    /**
     * Stage codes are all above 40, so update can tell them apart from codes it hands back to its
     * caller, such as the 3 returned by tickFinishDay and tickFinishGame. Play runs LOAD_1, then
     * LOAD_2, then PLAY, then one of the three end stages. NEXT_LEVEL leads back to LOAD_1 with
     * level raised by one.
     */
    private final static int STAGE_LOAD_1    = 41;
    private final static int STAGE_LOAD_2    = 42;
    private final static int STAGE_PLAY      = 43;
    private final static int STAGE_NEXT_LEVEL   = 44;
    private final static int STAGE_FINISH_DAY   = 45;
    private final static int STAGE_FINISH_GAME  = 46;

    /**
     * Read for its font on the day card and for pausePending and quitPending, which keep tickPlay
     * from restarting the music.
     */
    private FishCanvas game;
    /**
     * Source of every sprite drawn here. initLevel clears it at the start of each level.
     */
    private ImageCache images;
    /**
     * Set through setSound. tickNextLevel, tickFinishDay and tickFinishGame call stop on it
     * whatever the sound mode, so it must be set before play can end. tickIntroSound and tickPlay
     * use it only when soundMode is 0.
     */
    private Sound sound;
    private Random random;

    /**
     * The stage that update runs and paint draws. It is -1 after resetGame; update has no case for
     * -1 and does nothing, and paint falls to its default and draws the title image.
     */
    private int stage;
    /**
     * Written by update from any tick result above 40, and by resetGame. It has no effect until
     * applyStage copies it into stage, so a stage change always waits for the next applyStage
     * call.
     */
    private int nextStage;
    /**
     * Tick counter for the timed stages. Each timed stage resets it to 0 when it switches, so the
     * following stage starts counting from 0. initLevel also zeroes it for the loading bar.
     */
    private int stageTicks;

    /**
     * Index 0 to 5 into every per-level table. tickNextLevel raises it only after a level below 5
     * is finished; a finished level 5 goes to STAGE_FINISH_GAME, whose resetGame sets it back to
     * 0. So it stays in range for the tables.
     */
    private int level;
    /**
     * Set when a visible villager's body box overlaps the hero's. tickPlay tests it before
     * anything else, so the day ends at the start of the next tick.
     */
    private boolean playerCaught;

    /**
     * Tile codes, one byte per cell, stored row by row with 35 cells per row, so cell (row,
     * column) is row * 35 + column. Codes of 50 and above stop the hero and villagers; lower codes
     * can be walked on. initTile turns each code into a sprite-sheet position once, in the
     * constructor.
     */
    private byte[] map;

    /**
     * Map row drawn at the top of the screen when scrollY is 0. Scrolling keeps it between 1 and
     * 32, so the extra row drawn while scrolling (viewRow - 1 or viewRow + 8) stays inside the
     * 41 rows.
     */
    private int viewRow;
    /**
     * Map column drawn at the left edge when scrollX is 0. Scrolling moves it only between 1 and
     * 26, so when a ninth column is drawn the last one is at most 26 + 8 = 34, the last of the 35
     * columns.
     */
    private int viewColumn;
    /**
     * tileSrcX, tileSrcY and tileIndex are working values of drawTileRow, and tileCode of
     * initTile. Nothing else reads them.
     */
    private int tileSrcX;
    private int tileSrcY;
    private int tileIndex;
    private int tileCode;
    /**
     * Pixel offset of the tile grid part-way through a scroll, changed 4 px per step. tickPlay
     * rolls ±16 into viewColumn and viewRow and resets it to 0. scrollY works the same way for
     * rows.
     */
    private int scrollX;
    private int scrollY;
    /**
     * World pixel x of the screen's left edge, kept equal to viewColumn * 16 - scrollX. For
     * example, viewColumn 3 with scrollX -8 gives 48 + 8 = 56. cameraY follows the same rule with
     * viewRow and scrollY.
     */
    private int cameraX;
    private int cameraY;
    /**
     * Hero position on screen in pixels. It moves with playHero.x and y only when the map
     * is at an edge; otherwise the map scrolls and this stays put. At the start, 64 - 16 gives 48.
     */
    private int playerX;
    private int playerY;

    /**
     * Working tile row and column of the movement tests. The tryMove methods write them too, so a
     * villager's step overwrites whatever the hero's step left here.
     */
    private int playerRow;
    private int playerCol;

    /**
     * Standing direction of the hero: 0 down, 1 up, 2 right, 3 left. keyPressed sets it with each
     * direction key, and paintPlay uses it only when no direction is held; while walking, the
     * sprite follows playHero.score.
     */
    private int facing;
    /**
     * Shop cursor, 0 to 4, matching both the rows paintPlay highlights and the cases keyPressed
     * buys from. keyPressed resets nothing else when it wraps, and tickPlay sets it to 0 each time
     * the shop opens.
     */
    private int shopItem;
    /**
     * Kept across levels: initLevel leaves it alone and only resetGame sets it to 0. It grows by
     * selling bicycles (100) and fish (50) and shrinks by buying the spray (100) and the weed
     * knife (50).
     */
    private int money;
    /**
     * fishCount and bicycleCount are items won from finished tasks and sold in the shop. initLevel
     * sets both to 0, so anything not sold is lost when the level ends.
     */
    private int fishCount;
    private int bicycleCount;
    /**
     * Number of renderQueue entries in use: the hero, the 15 playground items, then the level's
     * villagers, props and NPCs. On level 0 that is 1 + 15 + 2 + 7 + 9 = 34.
     */
    private int queueLength;
    /**
     * NPC the hero last walked into. The action code works on this NPC while touchesNpc is true,
     * and paintPlay draws the work overlay over it. It is not cleared when the hero walks away.
     */
    private int bumpedNpcIndex;
    /**
     * NPC of type 6, 7 or 9 that a step up last found near the hero. The action code and the
     * overlay use it while isNearSpecialNpc is true.
     */
    private int specialNpcIndex;
    /**
     * Tasks finished this level. tickPlay compares it with levelTargets[level] at the start of
     * every tick and ends the level when they are equal. Pickups of types 30 and 34 do not add to
     * it.
     */
    private int completedTasks;

    /**
     * These counters hold the tasks left for each kind. initLevel counts them from the level's NPC
     * types, and each finished task lowers its kind by one. The inventory panel lists only the
     * kinds still above 0.
     */
    private int flowerCount;
    private int burnedCarCount;
    private int brokenLampCount;
    private int catDyeCount;
    private int childCount;
    private int chaosCount;
    private int signCount;
    private int stolenFishCount;
    private int stolenBikeCount;
    private int trashCount;
    private int tagCount;
    private int effectFrame;
    /**
     * Ticks left in the day, loaded from levelTimes. tickPlay lowers it by one per tick unless the
     * shop or the inventory is open, and a value of 0 ends the day.
     */
    private int timeLeft;
    private int timeRemainder;
    private int lineY;

    /**
     * Set by walking up into a map tile coded 91. It is cleared by pressing down, which takes no
     * step, or by leaving the shop. While it is set, up, left and right do nothing, the hero is
     * not drawn, villagers move away from him, and the clock keeps running.
     */
    private boolean playerInPool;
    /**
     * Set by walking up into a map tile coded 76, and cleared only by the shop's last row. While
     * it is set, up and down move the cursor, left and right do nothing, the action key buys or
     * sells, the hero is hidden, villagers move away, and the clock stops.
     */
    private boolean shopOpen;
    /**
     * Set by an action key press made while no direction is held. It is cleared by the release or
     * by finishing a task. While it is set, keyPressed takes no direction, so the hero stands
     * still while tickPlay counts work.
     */
    private boolean actionHeld;
    /**
     * Tools that unlock tasks. The candy comes from finishing a type 5 task and unlocks types 6
     * and 7. The weed knife and spray are bought in the shop. The pole and hammer are picked up
     * from NPCs of types 30 and 34. initLevel clears all five, so a bought tool lasts one level.
     */
    private boolean hasCandy;
    private boolean hasWeedKnife;
    private boolean hasSpray;
    private boolean hasPole;
    private boolean hasHammer;
    /**
     * Toggled by the keys[7] key. While it is true the panel listing tasks left is drawn over the
     * screen and the clock stops.
     */
    private boolean showInventory;
    /**
     * Set while work on a task is counted and cleared when it finishes, when the tool is missing,
     * or when the action key is let go. paintPlay does not draw the hero while it is true.
     */
    private boolean screenShaking;
    /**
     * Set only by a step up whose raised box meets an NPC of type 6, 7 or 9. Every direction case
     * clears it at its start, so it stays true only while the hero stands still after that step,
     * for example while the action key is held.
     */
    private boolean isNearSpecialNpc;
    /**
     * Results of the hero's latest collision tests. Nothing clears them at the start of a tick, so
     * touchesNpc still names a bump from the last step while the hero stands and holds the action
     * key.
     */
    private boolean touchesPlayground;
    private boolean touchesProp;
    private boolean touchesNpc;
    /**
     * Working flags of the tryMove methods, one per group of objects tested.
     */
    private boolean villagerHitsPlayground;
    private boolean villagerHitsProp;
    private boolean villagerHitsNpc;
    private boolean stepped;

    /**
     * For these holders, score is the type code, x and y the world position in pixels. visible
     * says whether the item overlaps the 128 x 128 view this tick.
     */
    private PlayerState[] playBg;
    /**
     * Fifteen fixed items placed from playgroundLayout in the constructor. They are the same on
     * every level, so initLevel only queues them for drawing.
     */
    private PlayerState[] playground;
    /**
     * Per-level items from propLayouts. The array fits the largest count, 10, and only the first
     * propCounts[level] entries are read.
     */
    private PlayerState[] activeProps;
    /**
     * For NPCs, paused marks a finished task or a taken pickup, level counts work done toward the
     * threshold, and frame toggles two-frame animations.
     */
    private PlayerState[] npcs;
    /**
     * For villagers, score is the facing (0 down, 1 up, 2 right, 3 left) and paused means chasing.
     * frame is the walk frame, and level and column are the last accepted tile row and column.
     */
    private PlayerState[] people;
    /**
     * For the hero, score holds the held direction bits (1 up, 2 down, 4 left, 8 right). frame is
     * the walk frame, level the last accepted tile row of the sprite top, and column the last
     * accepted tile column. x and y are the world position.
     */
    private PlayerState playHero;

    /**
     * Draw-order entries. kind is 50 hero, 51 villager, 52 playground, 53 prop or 54 NPC,
     * width the world y used as the sort key, and height the index into that kind's array.
     */
    private Rect[] renderQueue;

    private DirectGraphics directGraphics;
    /**
     * Small proportional font set at the start of every paintPlay. The day card uses game.font
     * instead.
     */
    private Font font;
    /**
     * Reused by drawNumber, which empties it on each call, so no new buffer is made per number
     * drawn.
     */
    private StringBuffer numberBuffer;
    /**
     * Per map cell, the sprite-sheet offsets initTile picked for that cell's code in the
     * constructor. drawTileRow reads only these arrays, so a map byte changed later keeps drawing
     * its old tile.
     */
    private int[] tileOffsetsX;
    private int[] tileOffsetsY;

    /**
     * Working values shared by every method. tickPlay, paintPlay and the tryMove methods each
     * overwrite them, so a value has to be used before another of those methods runs. The villager
     * loop sets dx and dy again after each tryMove call for that reason.
     */
    private int dx;
    private int dy;
    private int x;
    private int y;
    private int ax;
    private int ay;
    /**
     * Working count or width reused for unrelated values: a loop bound over props or NPCs, the
     * loading-bar width, a bar length, or an NPC's animation frame.
     */
    private int actorCount;
    private int type;
    private int index;

    /**
     * Day length in ticks for each level. The clock shows timeLeft / 600 as its first digit, so
     * 3000 starts at 5 and 4200 at 7.
     */
    public static final int[] levelTimes =
            {3000, 3000, 4200, 3600, 3600, 3000};
    /**
     * Tasks to finish per level. Each value equals the number of that level's NPCs whose type is
     * neither 30 nor 34. Level 0, for example, has nine NPCs, one of them type 34, so its target
     * is 8.
     */
    public static final int[] levelTargets =
            {8, 8, 9, 11, 13, 16};
    /**
     * Lines in the inventory panel for each level, one per task kind present at the start. Level 0
     * has trash, tag, sign and lamp tasks, so its value is 4 and its panel is 4 * 13 + 4 = 56 px
     * tall.
     */
    public static final int[] panelHeights =
            {4, 6, 6, 7, 7, 11};
    /**
     * Indexed by NPC type, 0 to 12. Each value is the number of work ticks that finishes that
     * type's task, and half of it is the length of the red progress bar. Type 0 therefore takes 50
     * ticks under a 25 px bar, and type 10 takes 10 ticks under 5 px.
     */
    public static final int[] itemBarWidths =
            {50, 30, 30, 20, 40, 30, 20, 20, 30, 20, 10, 40, 30};
    /**
     * Fifty-two triples of type (40 to 46), world x and world y. Each places one 16 x 16 bg_1 tile
     * that paintPlay draws after all sprites, so it covers them.
     */
    public static final int[] backgroundLayout =
            {40, 48, 48, 41, 64, 48, 41, 80, 48, 42, 96, 48, 40, 144, 32,
                    41, 160, 32, 41, 176, 32, 41, 192, 32, 41, 208, 32, 41,
                    224, 32, 42, 240, 32, 43, 384, 48, 44, 400, 48, 45, 416, 48,
                    46, 432, 48, 40, 48, 224, 41, 64, 224, 41, 80, 224, 41, 96,
                    224, 41, 112, 224, 41, 128, 224, 42, 144, 224, 43, 192, 224,
                    44, 208, 224, 45, 224, 224, 46, 240, 224, 40, 288, 224, 41,
                    304, 224, 41, 320, 224, 41, 336, 224, 41, 352, 224, 41, 368,
                    224, 41, 384, 224, 41, 400, 224, 42, 416, 224, 40, 464, 368,
                    41, 480, 368, 42, 496, 368, 40, 160, 448, 41, 176, 448, 41,
                    192, 448, 41, 208, 448, 42, 224, 448, 41, 240, 512, 41, 256,
                    512, 41, 272, 512, 41, 288, 512, 41, 304, 512, 41, 320, 512,
                    41, 336, 512, 41, 352, 512, 42, 368, 512};
    /**
     * Fifteen triples of type, world x and world y. Types 21, 22, 24, 25 and 26 each have their
     * own collision box in the movement code and their own image size in the visibility pass.
     */
    public static final int[] playgroundLayout =
            {21, 320, 64, 21, 64, 512, 22, 80, 544, 22, 288, 80, 25, 320, 96,
                    25, 48, 544, 24, 320, 144, 24, 48, 576, 26, 288, 352, 26,
                    336, 352, 26, 384, 352, 26, 464, 224, 26, 416, 528, 26, 416,
                    144, 26, 192, 320};
    /**
     * Number of props read from propLayouts on each level.
     */
    public static final int[] propCounts =
            {7, 9, 10, 7, 5, 7};
    /**
     * For each level, propCounts[level] triples of prop type (20, 23, 27, 28 or 29), world x and
     * world y.
     */
    public static final int[][] propLayouts =
            {{23, 224, 163, 23, 288, 451, 23, 368, 451, 23, 404, 451, 20, 48,
                    464, 28, 64, 443, 28, 462, 283},
                    {23, 224, 163, 23, 320, 451, 23, 352, 451, 20, 416, 592, 20,
                            112, 432, 28, 80, 459, 28, 464, 315, 27, 272, 464, 27,
                            304, 464},
                    {23, 224, 163, 23, 304, 451, 23, 336, 451, 27, 272, 464, 27,
                            384, 464, 20, 112, 432, 20, 496, 336, 29, 288, 41, 29,
                            48, 505, 29, 496, 585},
                    {23, 224, 163, 23, 272, 451, 23, 304, 451, 20, 96, 592, 20,
                            384, 464, 29, 112, 457, 27, 352, 464},
                    {23, 224, 163, 23, 272, 451, 23, 304, 451, 23, 336, 451, 20,
                            384, 464},
                    {23, 224, 163, 23, 272, 451, 23, 304, 451, 20, 384, 464, 27,
                            336, 464, 27, 352, 464, 27, 496, 336}};
    /**
     * Number of NPCs read from npcLayouts on each level. The largest, 18, sizes the npcs array.
     */
    public static final int[] npcCounts =
            {9, 10, 9, 13, 14, 18};
    /**
     * For each level, npcCounts[level] triples of NPC type, world x and world y. The type decides
     * the task, the tool it needs, or whether it is a pickup (30 and 34). initLevel counts the
     * task kinds from these types.
     */
    public static final int[][] npcLayouts =
            {{10, 288, 176, 10, 416, 592, 10, 96, 592, 12, 112, 432, 2, 224,
                    600, 1, 288, 41, 1, 272, 425, 1, 496, 329, 34, 304, 416},
                    {10, 288, 48, 10, 496, 336, 12, 400, 432, 1, 288, 137, 1,
                            448, 585, 0, 48, 432, 3, 96, 592, 9, 112, 368, 34,
                            480, 288, 30, 320, 416},
                    {10, 272, 432, 10, 96, 592, 10, 384, 176, 8, 336, 328, 4,
                            64, 448, 11, 368, 416, 2, 224, 600, 5, 304, 160, 7,
                            352, 580},
                    {10, 288, 176, 10, 240, 336, 3, 416, 592, 3, 368, 416, 0,
                            64, 443, 0, 480, 283, 1, 496, 569, 1, 288, 41, 4,
                            304, 432, 9, 320, 304, 8, 304, 600, 34, 320, 400,
                            30, 448, 576},
                    {10, 96, 592, 10, 288, 176, 10, 464, 336, 10, 240, 336, 0,
                            64, 448, 0, 304, 411, 1, 448, 585, 1, 288, 41, 8,
                            160, 184, 5, 384, 416, 6, 352, 580, 7, 128, 372, 12,
                            112, 432, 34, 480, 288},
                    {10, 384, 176, 10, 96, 592, 8, 160, 184, 1, 288, 41, 12,
                            112, 432, 2, 224, 600, 0, 80, 443, 0, 304, 416, 0,
                            462, 288, 5, 240, 288, 7, 336, 580, 6, 176, 580, 3,
                            416, 592, 4, 352, 432, 11, 304, 160, 9, 336, 304, 34,
                            448, 576, 30, 384, 416}};
    /**
     * Number of villagers on each level; the largest, 7, sizes the people array.
     */
    public static final int[] villagerCounts =
            {2, 3, 4, 5, 6, 7};
    /**
     * For each level, villagerCounts[level] pairs of starting world x and world y.
     */
    public static final int[][] villagerLayouts =
            {{144, 192, 384, 496},
                    {176, 336, 352, 128, 352, 608},
                    {128, 192, 192, 416, 448, 304, 432, 512},
                    {32, 224, 304, 334, 512, 240, 448, 464, 180, 612},
                    {272, 128, 240, 288, 128, 496, 288, 496, 464, 608, 448, 160},
                    {32, 192, 320, 128, 448, 240, 256, 336, 144, 448, 320,
                            496, 448, 352}};

    /**
     * Loads the map, builds the tile offsets and the fixed object arrays, and ends in resetGame.
     * Until applyStage runs, stage stays -1, which draws the title and makes update do nothing.
     */
    public GameScreen(FishCanvas game, ImageCache images) {
        this.game = game;
        this.images = images;
        // the map is 41 rows of 35 tiles
        map = new byte[1435];
        tileOffsetsX = new int[1435];
        tileOffsetsY = new int[1435];
        // getResourceAsStream returns null when the resource is absent. The read below then
        // throws, the catch swallows the exception, and the map keeps its default values.
        InputStream resourceAsStream = getClass().getResourceAsStream("/bbMap.H2O");
        DataInputStream stream = new DataInputStream(resourceAsStream);
        try {
            // Fills the 41 rows of 35 bytes in the order they are stored.
            stream.read(map, 0, 1435);
            stream.close();
        } catch (Exception e) {}
        // Each cell's sheet offsets are looked up once here, so drawing a tile costs two array
        // reads instead of a switch.
        for (int tile = 0; tile < 1435; tile++) {
            initTile(tile);
        }
        playHero = new PlayerState();
        playBg = new PlayerState[52];
        // item counts objects and offset advances by three, so object n reads layout values 3n, 3n
        // + 1 and 3n + 2.
        int item = 0;
        int offset = 0;
        while (item < 52) {
            playBg[item] = new PlayerState();
            playBg[item].score = backgroundLayout[offset];
            playBg[item].x = backgroundLayout[offset + 1];
            playBg[item].y = backgroundLayout[offset + 2];
            item++;
            offset += 3;
        }
        playground = new PlayerState[15];
        item = 0;
        offset = 0;
        while (item < 15) {
            playground[item] = new PlayerState();
            playground[item].score = playgroundLayout[offset];
            playground[item].x = playgroundLayout[offset + 1];
            playground[item].y = playgroundLayout[offset + 2];
            item++;
            offset += 3;
        }
        // These arrays are sized for the largest per-level counts: 10 props, 18 NPCs and 7
        // villagers. initLevel fills only the first count entries for the level and leaves the
        // rest unread.
        activeProps = new PlayerState[10];
        for (item = 0; item < 10; item++) {
            activeProps[item] = new PlayerState();
        }
        npcs = new PlayerState[18];
        for (item = 0; item < 18; item++) {
            npcs[item] = new PlayerState();
        }
        people = new PlayerState[7];
        for (item = 0; item < 7; item++) {
            people[item] = new PlayerState();
        }
        // 51 = 1 hero + 15 playground items + 7 villagers + 10 props + 18 NPCs, the largest count
        // of each kind. No single level fills it; level 5 uses 48 entries.
        renderQueue = new Rect[51];
        for (item = 0; item < 51; item++) {
            renderQueue[item] = new Rect();
        }
        numberBuffer = new StringBuffer();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Leaves stage at -1 with STAGE_LOAD_1 waiting, so the first applyStage starts level 0.
        resetGame();
    }

    /**
     * Returns to the title and the start of the game. stage -1 draws the title and makes update
     * idle; nextStage STAGE_LOAD_1 makes the next applyStage start a new game. This is the only
     * place money goes back to 0.
     */
    public void resetGame() {
        stage = -1;
        nextStage = STAGE_LOAD_1;
        level = 0;
        money = 0;
    }

    /**
     * Enters the stage that update recorded. update alone never changes stage, so applyStage has
     * to run between ticks for any stage change to happen. A second call with nothing new does
     * nothing.
     */
    public void applyStage() {
        if (nextStage == stage) {
            return;
        }
        // initLevel runs only on entry to STAGE_LOAD_1, so each new level, and each new game,
        // starts from fresh per-level state. Moving to the other stages keeps the level's state as
        // it is.
        if (nextStage == STAGE_LOAD_1) {
            initLevel();
        }
        stage = nextStage;
    }

    /**
     * Runs one tick of the current stage. soundMode 0 turns music on and vibraMode 0 turns
     * vibration on; other values turn them off. The method returns -1 when there is nothing for
     * the caller, or a code of 40 or below, such as the 3 the end stages return.
     */
    public int update(int soundMode, int vibraMode) {
        int result = -1;
        switch (stage) {
            case STAGE_LOAD_1:
                result = tickIntro();
                break;
            case STAGE_LOAD_2:
                result = tickIntroSound(soundMode);
                break;
            case STAGE_PLAY:
                result = tickPlay(soundMode, vibraMode);
                break;
            case STAGE_NEXT_LEVEL:
                result = tickNextLevel();
                break;
            case STAGE_FINISH_DAY:
                result = tickFinishDay();
                break;
            case STAGE_FINISH_GAME:
                result = tickFinishGame();
                break;
            default:
                break;
        }
        // stages above 40 are handled here; anything else goes back to the caller
        if (result != -1 && result > 40) {
            nextStage = result;
            result = -1;
        }
        return result;
    }

    public void paint(Graphics graphics) {
        switch (stage) {
            case STAGE_LOAD_1:
                graphics.setColor(15132922);
                graphics.drawRect(23, 100, 82, 20);
                graphics.setColor(15641016);
                // The bar grows 4 px per tick. stageTicks runs from 0 to 20, giving 0 to 80 px,
                // which fits inside the 82 px outline that starts at x 23.
                actorCount = 4 * stageTicks;
                graphics.fillRect(24, 101, actorCount, 19);
                graphics.setColor(16711680);
                // The red label is drawn inside the outline, at (32, 103).
                graphics.drawString("\u6b63\u5728\u8bfb\u53d6", 32, 103, Graphics.TOP | Graphics.LEFT);
                break;
            case STAGE_LOAD_2:
                // The day card shows map rows 1 to 8 and columns 1 to 8, the same view that
                // initLevel sets with viewRow and viewColumn 1.
                drawTileRow(graphics, 1, 1, 8, 0, 0);
                drawTileRow(graphics, 2, 1, 8, 0, 16);
                drawTileRow(graphics, 3, 1, 8, 0, 32);
                drawTileRow(graphics, 4, 1, 8, 0, 48);
                drawTileRow(graphics, 5, 1, 8, 0, 64);
                drawTileRow(graphics, 6, 1, 8, 0, 80);
                drawTileRow(graphics, 7, 1, 8, 0, 96);
                drawTileRow(graphics, 8, 1, 8, 0, 112);
                // Sheet offsets 0, -16, -16 and -32 pick the bg_1 tiles that paintPlay draws for
                // overlay types 40, 41, 41 and 42. They sit along y 32 at x 32 to 80.
                images.drawClipped("bg_1", 0, 0, 32, 32, 16, 16, graphics);
                images.drawClipped("bg_1", -16, 0, 48, 32, 16, 16, graphics);
                images.drawClipped("bg_1", -16, 0, 64, 32, 16, 16, graphics);
                images.drawClipped("bg_1", -32, 0, 80, 32, 16, 16, graphics);
                graphics.setFont(game.font);
                graphics.setColor(255);
                // level counts from 0, so level 0 shows as 1.
                graphics.drawString("\u7b2c  " + (level + 1) + "  \u5929", 44, 50, Graphics.TOP | Graphics.LEFT);
                break;
            case STAGE_PLAY:
                paintPlay(graphics);
                break;
            case STAGE_NEXT_LEVEL:
                // The end screens draw only white text; nothing here paints a background.
                graphics.setColor(16777215);
                graphics.drawString("\u4eca\u5929\u6211\u5df2\u7ecf\u73a9\u591f", 8, 70, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u4e86,\u8be5\u4f11\u606f,\u4f11\u606f\u4e86!!!", 2, 86, Graphics.TOP | Graphics.LEFT);
                break;
            case STAGE_FINISH_DAY:
                graphics.setColor(16777215);
                // timeLeft is 0 only when the clock ran out; otherwise the day ended because a
                // villager caught the hero.
                if (timeLeft == 0) {
                    // Reaching this branch means timeLeft hit 0; tickPlay sends STAGE_FINISH_DAY
                    // only when the clock ran out or the hero was caught.
                    graphics.drawString("\u4e0d\u884c\u4e86,\u597d\u7d2f\u5440!,\u6211\u56de\u5bb6\u53bb\u4e86", 2, 70,
                            Graphics.TOP | Graphics.LEFT);
                    break;
                }
                graphics.drawString("\u8fd8\u662f\u88ab\u6211\u902e\u5230\u4e86\u5427", 2, 50, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u6770\u514b\u68ee!\u4eca\u5929\u4e00\u5b9a", 2, 70, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("\u8981\u628a\u4f60\u8d76\u51fa\u6751\u5b50!", 2, 90, Graphics.TOP | Graphics.LEFT);
                break;
            case STAGE_FINISH_GAME:
                graphics.setColor(16777215);
                // Shown only after the last level's target is met, as tickPlay returns
                // STAGE_FINISH_GAME only at level 5.
                graphics.drawString("\u8fd9\u91cc\u6211\u5df2\u7ecf\u73a9\u817b\u4e86,\u662f\u65f6\u5019\u79bb\u5f00\u4e86!!!",
                        2, 70, Graphics.TOP | Graphics.LEFT);
                break;
            default:
                // Covers stage -1 after resetGame; the title fills the whole 128 x 128 screen.
                images.drawClipped("title", 0, 0, 0, 0, 128, 128, graphics);
                break;
        }
    }

    /**
     * keys[2..5] each set one direction bit on playHero.score and pick a facing. keys[6] acts and
     * keys[7] toggles the inventory. In the shop, up and down move the cursor and left and right
     * do nothing. While actionHeld is set, no direction is taken.
     */
    public void keyPressed(int key, int[] keys) {
        // The keys array comes from the caller; this method reads keys[2] to keys[7] only.
        if (key == keys[2]) {
            if (shopOpen) {
                // The cursor wraps, so up from row 0 goes to row 4, and down from row 4 goes back
                // to row 0.
                if (shopItem > 0) {
                    shopItem--;
                } else {
                    shopItem = 4;
                }
            } else if (!actionHeld) {
                // Direction bits are ORed in, so holding two keys gives a value such as 5.
                // tickPlay's switch has no case for such values, so the hero stops until one of
                // the keys is released and a single bit is left.
                playHero.score |= 1;
                facing = 1;
            }
        } else if (key == keys[3]) {
            if (shopOpen) {
                if (shopItem < 4) {
                    shopItem++;
                } else {
                    shopItem = 0;
                }
            } else if (!actionHeld) {
                playHero.score |= 2;
                facing = 0;
            }
        } else if (key == keys[4]) {
            if (!shopOpen && !actionHeld) {
                playHero.score |= 4;
                facing = 3;
            }
        } else if (key == keys[5]) {
            if (!shopOpen && !actionHeld) {
                playHero.score |= 8;
                facing = 2;
            }
        } else if (key == keys[6]) {
            // In the shop, the action key works the highlighted row instead of starting a task.
            if (shopOpen) {
                switch (shopItem) {
                    case 0:
                        // Each tool can be bought once per level. The flag test keeps a second
                        // press from charging again, and the money test means a purchase needs the
                        // full price.
                        if (money >= 100 && !hasSpray) {
                            hasSpray = true;
                            money -= 100;
                        }
                        break;
                    case 1:
                        if (money >= 50 && !hasWeedKnife) {
                            hasWeedKnife = true;
                            money -= 50;
                        }
                        break;
                    case 2:
                        // Selling turns items won from tasks into money: a bicycle brings 100 and
                        // a fish 50, one per press.
                        if (bicycleCount > 0) {
                            bicycleCount--;
                            money += 100;
                        }
                        break;
                    case 3:
                        if (fishCount > 0) {
                            fishCount--;
                            money += 50;
                        }
                        break;
                    case 4:
                        // Leaving the shop also ends a stay in the pool and turns the hero to face
                        // down, toward the way he came in.
                        shopOpen = false;
                        playerInPool = false;
                        facing = 0;
                        break;
                    default:
                        break;
                }
            } else if (playHero.score == 0) {
                actionHeld = true;
            }
        } else if (key == keys[7]) {
            // While the panel shows, tickPlay stops the clock; movement, villagers and tasks keep
            // running.
            showInventory = !showInventory;
        }
    }

    /**
     * Clears the released direction's bit and resets the walk frame, so the standing pose shows
     * again. The mask 0xfffe, for example, turns a held value of 3 into 2, leaving the other
     * direction held.
     */
    public void keyReleased(int key, int[] keys) {
        if (key == keys[2]) {
            playHero.score &= 0xfffe;
            playHero.frame = 0;
        } else if (key == keys[3]) {
            playHero.score &= 0xfffd;
            playHero.frame = 0;
        } else if (key == keys[4]) {
            playHero.score &= 0xfffb;
            playHero.frame = 0;
        } else if (key == keys[5]) {
            playHero.score &= 0xfff7;
            playHero.frame = 0;
        } else if (key == keys[6]) {
            // Releasing the action key stops work, the shake and the vibration. The work counted
            // so far stays in the NPC's level field, so pressing again resumes from there.
            actionHeld = false;
            screenShaking = false;
            DeviceControl.stopVibra();
        }
    }

    /**
     * Prepares the level named by level. It clears the image cache, resets every per-level flag
     * and counter, places the hero at the top-left view, and rebuilds the object arrays and the
     * render queue from the level tables.
     */
    private void initLevel() {
        images.clear();
        System.gc();
        stageTicks = 0;
        playerCaught = false;
        screenShaking = false;
        actionHeld = false;
        touchesPlayground = false;
        touchesProp = false;
        touchesNpc = false;
        hasPole = false;
        playerInPool = false;
        showInventory = false;
        hasWeedKnife = false;
        stepped = false;
        hasCandy = false;
        hasSpray = false;
        shopOpen = false;
        hasHammer = false;
        isNearSpecialNpc = false;
        bicycleCount = 0;
        fishCount = 0;
        flowerCount = 0;
        burnedCarCount = 0;
        brokenLampCount = 0;
        catDyeCount = 0;
        childCount = 0;
        chaosCount = 0;
        signCount = 0;
        stolenFishCount = 0;
        stolenBikeCount = 0;
        trashCount = 0;
        tagCount = 0;
        bumpedNpcIndex = 0;
        specialNpcIndex = 0;
        completedTasks = 0;
        timeRemainder = 0;
        // The day length comes from levelTimes, so level 0 starts with 3000 ticks.
        timeLeft = levelTimes[level];
        // Start view: row 1 and column 1 with no scroll, so cameraX and cameraY are 1 * 16 - 0 =
        // 16.
        viewRow = 1;
        viewColumn = 1;
        scrollX = 0;
        scrollY = 0;
        cameraX = 16;
        cameraY = 16;
        // The hero starts at world (64, 32): tile column 64 >> 4 = 4 goes in column and row 32 >> 4
        // = 2 in level. On screen that is 64 - 16 = 48 and 32 - 16 = 16.
        playHero.level = 2;
        playHero.column = 4;
        playHero.x = 64;
        playHero.y = 32;
        playerX = 48;
        playerY = 16;
        // No direction is held at the start, even if a key was down when the level ended.
        playHero.score = 0;
        playHero.frame = 0;
        playHero.visible = true;
        facing = 3;
        // The queue is rebuilt in a fixed order: hero, playground items, villagers, props, then
        // NPCs. The first sort in tickPlay puts it in y order.
        queueLength = 0;
        // Slot 0 is the hero, sorted by playHero.y like every other entry.
        renderQueue[queueLength].kind = 50;
        renderQueue[queueLength].width = playHero.y;
        ++queueLength;

        // The playground items are the same on every level, so only their queue entries are
        // rebuilt here.
        for (int item = 0; item < 15; item++) {
            renderQueue[queueLength].kind = 52;
            // For playground, prop and NPC entries, y copies the type code; the sort key is width,
            // which holds the item's world y.
            renderQueue[queueLength].y = playground[item].score;
            renderQueue[queueLength].width = playground[item].y;
            renderQueue[queueLength].height = item;
            ++queueLength;
        }

        // actorCount serves as the count for each kind in turn. Villagers are read as pairs and
        // props and NPCs as triples.
        actorCount = villagerCounts[level];
        int item = 0;
        int offset = 0;
        while (item < actorCount) {
            people[item].score = 0;
            people[item].x = villagerLayouts[level][offset];
            people[item].y = villagerLayouts[level][offset + 1];
            // A villager with visible false cannot catch the hero until tickPlay first works out
            // its visibility.
            people[item].visible = false;
            // Villagers start idle and are drawn standing until the chase test in tickPlay sets
            // paused.
            people[item].paused = false;
            // level and column start at the villager's tile. For example, (144, 192) gives column
            // 144 >> 4 = 9 and row 192 >> 4 = 12, which the tryMove methods compare new positions
            // against.
            people[item].level = villagerLayouts[level][offset + 1] >> 4;
            people[item].column = villagerLayouts[level][offset] >> 4;
            people[item].frame = 0;
            renderQueue[queueLength].kind = 51;
            renderQueue[queueLength].width = villagerLayouts[level][offset + 1];
            renderQueue[queueLength].height = item;
            ++queueLength;
            item++;
            offset += 2;
        }

        // Props have no state beyond type and position, so refilling them is enough.
        actorCount = propCounts[level];
        item = 0;
        offset = 0;
        while (item < actorCount) {
            activeProps[item].score = propLayouts[level][offset];
            activeProps[item].x = propLayouts[level][offset + 1];
            activeProps[item].y = propLayouts[level][offset + 2];
            renderQueue[queueLength].kind = 53;
            renderQueue[queueLength].y = propLayouts[level][offset];
            renderQueue[queueLength].width = propLayouts[level][offset + 2];
            renderQueue[queueLength].height = item;
            ++queueLength;
            item++;
            offset += 3;
        }

        // Every NPC starts unfinished: paused false and no work counted in level. Pickups taken on
        // an earlier day come back, because their positions are reloaded from the layout.
        actorCount = npcCounts[level];
        item = 0;
        offset = 0;
        while (item < actorCount) {
            npcs[item].score = npcLayouts[level][offset];
            npcs[item].x = npcLayouts[level][offset + 1];
            npcs[item].y = npcLayouts[level][offset + 2];
            // paused also hides taken pickups and finished bikes and fish, so resetting it shows
            // them again.
            npcs[item].paused = false;
            npcs[item].level = 0;
            npcs[item].column = 0;
            renderQueue[queueLength].kind = 54;
            renderQueue[queueLength].y = npcLayouts[level][offset];
            renderQueue[queueLength].width = npcLayouts[level][offset + 2];
            renderQueue[queueLength].height = item;
            ++queueLength;
            // Counts the task kinds for the inventory panel. Types 4 and 11 share catDyeCount, and
            // 6 and 7 share chaosCount. The pickups 30 and 34 fall to default and count toward no
            // kind.
            switch (npcs[item].score) {
                case 0:
                    ++burnedCarCount;
                    break;
                case 1:
                    ++brokenLampCount;
                    break;
                case 2:
                    ++signCount;
                    break;
                case 3:
                    ++flowerCount;
                    break;
                case 4:
                case 11:
                    ++catDyeCount;
                    break;
                case 5:
                    ++childCount;
                    break;
                case 6:
                case 7:
                    ++chaosCount;
                    break;
                case 8:
                    ++stolenBikeCount;
                    break;
                case 9:
                    ++stolenFishCount;
                    break;
                case 10:
                    ++trashCount;
                    break;
                case 12:
                    ++tagCount;
                    break;
                default:
                    break;
            }
            item++;
            offset += 3;
        }
    }

    /**
     * Holds the loading screen for 21 ticks. stageTicks goes from 0 to 20, and the tick that finds
     * 20 resets it and returns STAGE_LOAD_2.
     */
    private int tickIntro() {
        int newStage = -1;
        // The test comes before the increment, so the last paint of the loading bar shows 20 * 4 =
        // 80 px.
        if (stageTicks == 20) {
            stageTicks = 0;
            newStage = STAGE_LOAD_2;
        } else {
            ++stageTicks;
        }

        return newStage;
    }

    /**
     * Shows the day card for 11 ticks, then starts the music when soundMode is 0 and moves to
     * play.
     */
    private int tickIntroSound(int soundMode) {
        int newStage = -1;
        if (stageTicks == 10) {
            stageTicks = 0;
            // With sound off nothing is started here, and tickPlay's restart test also needs
            // soundMode 0, so the music stays off all day.
            if (soundMode == 0) {
                sound.setGain(200);
                sound.play(1);
            }

            newStage = STAGE_PLAY;
        } else {
            ++stageTicks;
        }

        return newStage;
    }

    /**
     * One play tick. It runs the end checks, one hero step, task work, villager moves, the clock,
     * scroll roll-over, the draw-queue sort and the visibility update. It returns -1 to keep
     * playing, STAGE_NEXT_LEVEL or STAGE_FINISH_GAME when the target is met, or STAGE_FINISH_DAY
     * after a catch or when time runs out.
     */
    private int tickPlay(int soundMode, int vibraMode) {
        // Restarts the music whenever getState reports anything but 0, the playing state of the
        // Sound class. A pause or quit pending on the canvas holds the restart off.
        if (soundMode == 0 && sound.getState() != 0 && !game.pausePending && !game.quitPending) {
            sound.setGain(200);
            sound.play(1);
        }

        // Both end conditions are tested before anything moves, so a catch found in the previous
        // tick ends the day here, before the hero can act.
        if (!playerCaught && timeLeft != 0) {
            // The target is tested at the start of the tick, so the level ends on the tick after
            // the last task finishes. On level 5 it ends the game instead of moving on.
            if (completedTasks == levelTargets[level]) {
                if (level == 5) {
                    return STAGE_FINISH_GAME;
                }
                return STAGE_NEXT_LEVEL;
            }
            // Only a single held direction moves the hero; combined bits fall to default and
            // nothing moves. A step is 4 px, twice a villager's 2 px.
            switch (playHero.score) {
                case 1:
                    // Cleared on each step, so a special NPC counts as near only right after the
                    // step up that found it.
                    isNearSpecialNpc = false;
                    // In the pool, up does nothing; pressing down is the way out.
                    if (playerInPool) {
                        break;
                    }
                    // The step is applied first and undone if any test fails. The hero's box is 11
                    // x 12, starting 6 px below the top of the 25 px sprite.
                    playHero.y -= 4;
                    dx = playHero.x;
                    dy = playHero.y + 6;
                    for (int ii = 0; ii < 15; ii++) {
                        // Only items visible this tick block the hero. Villagers test
                        // every item in the tryMove methods.
                        if (playground[ii].visible) {
                            x = playground[ii].x;
                            type = playground[ii].score;
                            switch (type) {
                                case 21:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                                    break;
                                case 22:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                                    break;
                                case 24:
                                    y = playground[ii].y + 7;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                                    break;
                                case 25:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                                    break;
                                // Type 26 blocks only a 20 x 23 box that starts 10 px in and 11 px
                                // down inside its 40 x 46 image.
                                case 26:
                                    x += 10;
                                    y = playground[ii].y + 11;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                                    break;
                                default:
                                    break;
                            }
                            // On the first hit the step is undone and the scan stops, leaving
                            // touchesPlayground true, which skips the prop, NPC and map tests
                            // below.
                            if (touchesPlayground) {
                                playHero.y += 4;
                                break;
                            }
                        }
                    }
                    // Props are tested only when no playground item blocked, with the same
                    // undo-and-stop rule.
                    if (!touchesPlayground) {
                        actorCount = propCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            // Only props visible this tick are tested, so none off screen can stop
                            // the hero.
                            if (activeProps[ii].visible) {
                                x = activeProps[ii].x;
                                type = activeProps[ii].score;
                                switch (type) {
                                    case 20:
                                        y = activeProps[ii].y + 4;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 23:
                                        y = activeProps[ii].y + 7;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                                        break;
                                    case 27:
                                        y = activeProps[ii].y + 3;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                                        break;
                                    case 28:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 29:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    default:
                                        break;
                                }
                                if (touchesProp) {
                                    playHero.y += 4;
                                    break;
                                }
                            }
                        }
                    }
                    // NPCs are tested last among the objects, and only when no playground item or
                    // prop blocked.
                    if (!touchesPlayground && !touchesProp) {
                        actorCount = npcCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            // Taken pickups and finished bikes and fish are never visible, so they
                            // no longer block the hero.
                            if (npcs[ii].visible) {
                                type = npcs[ii].score;
                                x = npcs[ii].x;
                                switch (type) {
                                    // Each type's box is a band near the foot of its image. Type 0
                                    // uses 32 x 10 starting 5 px down, while its image is 32 x 21.
                                    case 0:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 1:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    case 2:
                                        y = npcs[ii].y + 3;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                                        break;
                                    case 3:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                                        break;
                                    case 4:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                                        break;
                                    case 5:
                                        y = npcs[ii].y + 2;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                                        break;
                                    // Types 6 and 7 never block. Their test uses a taller box, 11
                                    // x 25, running from 22 px above the sprite top to 3 px below
                                    // it. So the hero counts as near when the item lies just above
                                    // his head.
                                    case 6:
                                    case 7:
                                        touchesNpc = false;
                                        y = npcs[ii].y;
                                        isNearSpecialNpc = overlaps(dx, dy - 28, 11, 25, x, y, 15, 8);
                                        break;
                                    case 8:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                                        break;
                                    // Type 9 is found the same way, against a 9 x 16 box at the
                                    // NPC's corner.
                                    case 9:
                                        touchesNpc = false;
                                        y = npcs[ii].y;
                                        isNearSpecialNpc = overlaps(dx, dy - 28, 11, 25, x, y, 9, 16);
                                        break;
                                    case 10:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 11:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                                        break;
                                    case 12:
                                        y = npcs[ii].y + 12;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                                        break;
                                    case 30:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                                        break;
                                    case 34:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                                        break;
                                    default:
                                        break;
                                }
                                // The first hit stops the scan, so bumpedNpcIndex names the NPC
                                // last bumped, and it keeps that value after the hero walks away.
                                if (touchesNpc) {
                                    // The step is undone and the NPC remembered, so the action
                                    // code can work on it on later ticks.
                                    playHero.y += 4;
                                    bumpedNpcIndex = ii;
                                    break;
                                }
                                // Finding a special NPC also ends the scan, so later NPCs are not
                                // tested on this step.
                                if (isNearSpecialNpc) {
                                    specialNpcIndex = ii;
                                    break;
                                }
                            }
                        }
                    }
                    // The map is tested only after every object let the step through.
                    if (!touchesPlayground && !touchesProp && !touchesNpc) {
                        // Shift binds looser than +, so this is (x + 10) >> 4, the tile column
                        // under the hero's right side. x 64 gives 74 >> 4 = 4.
                        playerCol = playHero.x + 10 >> 4;
                        // The top row of the sprite after the step. Since y only went down, this
                        // row is never below the stored one.
                        playerRow = playHero.y >> 4;
                        // level holds the top row before the step, so this test runs on every step
                        // up that no object stopped.
                        if (playerRow <= playHero.level) {
                            // The new top row must be below 50 both under the stored left column
                            // and under the right column. For example, a step up to y 28 at
                            // x 64 checks cell 1 * 35 + 4 = 39 twice.
                            dx = playerRow * 35 + playHero.column;
                            x = playerRow * 35 + playerCol;
                            if (map[dx] < 50 && map[x] < 50) {
                                // level moves to the new top row only when both top tiles can be
                                // walked on.
                                playHero.level = playerRow;
                                // At the bottom of the map (viewRow 32), the hero walks up the
                                // screen until playerY falls below 52, and only then does the map
                                // scroll.
                                if (viewRow == 32) {
                                    // From the bottom edge the hero walks up the screen. playerY
                                    // drops in 4 px steps until it is below 52, and only then does
                                    // the view start to scroll.
                                    if (playerY >= 52) {
                                        playerY -= 4;
                                        break;
                                    }
                                    scrollY += 4;
                                    cameraY -= 4;
                                    break;
                                }
                                // At the top of the map the view does not scroll up; the hero
                                // moves up the screen instead, until playerY reaches 0.
                                if (viewRow == 1) {
                                    if (playerY > 0) {
                                        playerY -= 4;
                                    }
                                    break;
                                }
                                // Away from the edges, the hero stays put on screen and the map
                                // scrolls 4 px. scrollY reaching 16 moves viewRow up one row.
                                scrollY += 4;
                                // cameraY follows scrollY in the opposite direction, keeping
                                // cameraY equal to viewRow * 16 - scrollY.
                                cameraY -= 4;
                                break;
                            }
                            // A blocked step is undone before the codes are read. Both pool (91)
                            // and shop (76) codes are 50 or above, so the hero enters them by
                            // walking into their blocking tiles from below.
                            playHero.y += 4;
                            // tile 91 is the pool, tile 76 the shop door
                            if (map[dx] == 91) {
                                // The code is read only under the stored left column, not under
                                // the right column.
                                playerInPool = true;
                            }
                            if (map[dx] == 76) {
                                shopOpen = true;
                                shopItem = 0;
                            }
                        }
                    }
                    break;
                case 2:
                    // Down clears isNearSpecialNpc like every other direction.
                    isNearSpecialNpc = false;
                    // Pressing down in the pool only leaves it; no step is taken on that tick.
                    if (playerInPool) {
                        playerInPool = false;
                        break;
                    }
                    // The same box tests follow as for a step up, with the undo reversed.
                    playHero.y += 4;
                    dx = playHero.x;
                    dy = playHero.y + 6;
                    // Only playground items visible this tick can stop the step.
                    for (int ii = 0; ii < 15; ii++) {
                        if (playground[ii].visible) {
                            type = playground[ii].score;
                            x = playground[ii].x;
                            switch (type) {
                                case 21:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                                    break;
                                case 22:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                                    break;
                                case 24:
                                    y = playground[ii].y + 7;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                                    break;
                                case 25:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                                    break;
                                case 26:
                                    x += 10;
                                    y = playground[ii].y + 11;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                                    break;
                                default:
                                    break;
                            }
                            if (touchesPlayground) {
                                playHero.y -= 4;
                                break;
                            }
                        }
                    }
                    // Props follow, tested only when no playground item blocked.
                    if (!touchesPlayground) {
                        actorCount = propCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            if (activeProps[ii].visible) {
                                type = activeProps[ii].score;
                                x = activeProps[ii].x;
                                switch (type) {
                                    case 20:
                                        y = activeProps[ii].y + 4;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 23:
                                        y = activeProps[ii].y + 7;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                                        break;
                                    case 27:
                                        y = activeProps[ii].y + 3;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                                        break;
                                    case 28:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 29:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    default:
                                        break;
                                }
                                if (touchesProp) {
                                    playHero.y -= 4;
                                    break;
                                }
                            }
                        }
                    }
                    // The down, left and right NPC scans have no case for types 6, 7 and 9, so
                    // only a step up can set isNearSpecialNpc.
                    if (!touchesPlayground && !touchesProp) {
                        actorCount = npcCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            if (npcs[ii].visible) {
                                type = npcs[ii].score;
                                x = npcs[ii].x;
                                switch (type) {
                                    case 0:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 1:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    case 2:
                                        y = npcs[ii].y + 3;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                                        break;
                                    case 3:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                                        break;
                                    case 4:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                                        break;
                                    case 5:
                                        y = npcs[ii].y + 2;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                                        break;
                                    case 8:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                                        break;
                                    case 10:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 11:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                                        break;
                                    case 12:
                                        y = npcs[ii].y + 12;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                                        break;
                                    case 30:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                                        break;
                                    case 34:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                                        break;
                                    default:
                                        break;
                                }
                                if (touchesNpc) {
                                    playHero.y -= 4;
                                    bumpedNpcIndex = ii;
                                    break;
                                }
                            }
                        }
                    }
                    // The map is tested only after every object let the step through.
                    if (!touchesPlayground && !touchesProp && !touchesNpc) {
                        // The right-hand column, as for a step up: x 64 gives 74 >> 4 = 4.
                        playerCol = playHero.x + 10 >> 4;
                        // Moving down tests the row under the sprite's bottom line, y + 24 for
                        // the 25 px hero. y 48 gives 72 >> 4 = row 4.
                        playerRow = playHero.y + 24 >> 4;
                        // The foot row is at least one row below the top row kept in level, so
                        // this test runs on every step down that no object stopped.
                        if (playerRow > playHero.level) {
                            dx = playerRow * 35 + playHero.column;
                            x = playerRow * 35 + playerCol;
                            // Both foot tiles, under the stored left column and under the right
                            // column, must be below 50.
                            if (map[dx] < 50 && map[x] < 50) {
                                // level stores the top row, y >> 4, not the foot row that was just
                                // tested.
                                playHero.level = playHero.y >> 4;
                                // At the top of the map the hero first walks down the screen to
                                // playerY 52, and only then does the view scroll. From the start
                                // position of 16 that takes nine steps.
                                if (viewRow == 1) {
                                    if (playerY < 52) {
                                        playerY += 4;
                                        break;
                                    }
                                    scrollY -= 4;
                                    cameraY += 4;
                                    break;
                                }
                                // At the bottom of the map the view cannot scroll further, so only
                                // the hero moves, until playerY is 103 or more.
                                if (viewRow == 32) {
                                    if (playerY < 103) {
                                        playerY += 4;
                                    }
                                    break;
                                }
                                // When scrollY reaches -16, tickPlay moves viewRow down one row.
                                scrollY -= 4;
                                cameraY += 4;
                                break;
                            }
                            // A foot tile of 50 or more undoes the step.
                            playHero.y -= 4;
                        }
                    }
                    break;
                case 4:
                    // Left clears isNearSpecialNpc as every direction does.
                    isNearSpecialNpc = false;
                    if (playerInPool) {
                        break;
                    }
                    // The same box tests as for up and down follow, with the x step undone on a
                    // hit.
                    playHero.x -= 4;
                    dx = playHero.x;
                    dy = playHero.y + 6;
                    for (int ii = 0; ii < 15; ii++) {
                        if (playground[ii].visible) {
                            type = playground[ii].score;
                            x = playground[ii].x;
                            switch (type) {
                                case 21:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                                    break;
                                case 22:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                                    break;
                                case 24:
                                    y = playground[ii].y + 7;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                                    break;
                                case 25:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                                    break;
                                case 26:
                                    x += 10;
                                    y = playground[ii].y + 11;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                                    break;
                                default:
                                    break;
                            }
                            if (touchesPlayground) {
                                playHero.x += 4;
                                break;
                            }
                        }
                    }
                    if (!touchesPlayground) {
                        actorCount = propCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            if (activeProps[ii].visible) {
                                type = activeProps[ii].score;
                                x = activeProps[ii].x;
                                switch (type) {
                                    case 20:
                                        y = activeProps[ii].y + 4;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 23:
                                        y = activeProps[ii].y + 7;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                                        break;
                                    case 27:
                                        y = activeProps[ii].y + 3;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                                        break;
                                    case 28:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 29:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    default:
                                        break;
                                }
                                if (touchesProp) {
                                    playHero.x += 4;
                                    break;
                                }
                            }
                        }
                    }
                    if (!touchesPlayground && !touchesProp) {
                        actorCount = npcCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            if (npcs[ii].visible) {
                                type = npcs[ii].score;
                                x = npcs[ii].x;
                                switch (type) {
                                    case 0:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 1:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    case 2:
                                        y = npcs[ii].y + 3;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                                        break;
                                    case 3:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                                        break;
                                    case 4:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                                        break;
                                    case 5:
                                        y = npcs[ii].y + 2;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                                        break;
                                    case 8:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                                        break;
                                    case 10:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 11:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                                        break;
                                    case 12:
                                        y = npcs[ii].y + 12;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                                        break;
                                    case 30:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                                        break;
                                    case 34:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                                        break;
                                    default:
                                        break;
                                }
                                if (touchesNpc) {
                                    playHero.x += 4;
                                    bumpedNpcIndex = ii;
                                    break;
                                }
                            }
                        }
                    }
                    // The map is tested only after every object let the step through.
                    if (!touchesPlayground && !touchesProp && !touchesNpc) {
                        // Moving left tests the column under the left edge; x 60 gives 60 >> 4 =
                        // 3.
                        playerCol = playHero.x >> 4;
                        playerRow = playHero.y + 24 >> 4;
                        // The column test runs when the left edge is in or left of the stored
                        // column, which after a step left is always the case.
                        if (playerCol <= playHero.column) {
                            // The two tiles tested are in the new column, one at the stored top
                            // row and one at the foot row.
                            dx = playHero.level * 35 + playerCol;
                            x = playerRow * 35 + playerCol;
                            if (map[dx] < 50 && map[x] < 50) {
                                // column keeps the left-edge column that was just tested.
                                playHero.column = playerCol;
                                // At the right edge (viewColumn 26), the hero walks left on screen
                                // until playerX falls below 59, then the map scrolls.
                                if (viewColumn == 26) {
                                    // While playerX is 59 or more the hero moves left across the
                                    // screen; once it drops below 59 the view scrolls.
                                    if (playerX >= 59) {
                                        playerX -= 4;
                                        break;
                                    }
                                    scrollX += 4;
                                    cameraX -= 4;
                                    break;
                                }
                                // At the left edge of the map the view does not scroll; the hero
                                // walks the screen down to playerX 0.
                                if (viewColumn == 1) {
                                    if (playerX > 0) {
                                        playerX -= 4;
                                    }
                                    break;
                                }
                                // When scrollX reaches 16, tickPlay moves viewColumn left one
                                // column.
                                scrollX += 4;
                                cameraX -= 4;
                                break;
                            }
                            // A blocking tile undoes the step.
                            playHero.x += 4;
                        }
                    }
                    break;
                case 8:
                    isNearSpecialNpc = false;
                    if (playerInPool) {
                        break;
                    }
                    // The same box tests follow, with the x step undone on a hit.
                    playHero.x += 4;
                    dx = playHero.x;
                    dy = playHero.y + 6;
                    for (int ii = 0; ii < 15; ii++) {
                        if (playground[ii].visible) {
                            type = playground[ii].score;
                            x = playground[ii].x;
                            switch (type) {
                                case 21:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                                    break;
                                case 22:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                                    break;
                                case 24:
                                    y = playground[ii].y + 7;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                                    break;
                                case 25:
                                    y = playground[ii].y + 3;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                                    break;
                                case 26:
                                    x += 10;
                                    y = playground[ii].y + 11;
                                    touchesPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                                    break;
                                default:
                                    break;
                            }
                            if (touchesPlayground) {
                                playHero.x -= 4;
                                break;
                            }
                        }
                    }
                    if (!touchesPlayground) {
                        actorCount = propCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            if (activeProps[ii].visible) {
                                type = activeProps[ii].score;
                                x = activeProps[ii].x;
                                switch (type) {
                                    case 20:
                                        y = activeProps[ii].y + 4;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 23:
                                        y = activeProps[ii].y + 7;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                                        break;
                                    case 27:
                                        y = activeProps[ii].y + 3;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                                        break;
                                    case 28:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 29:
                                        y = activeProps[ii].y + 5;
                                        touchesProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    default:
                                        break;
                                }
                                if (touchesProp) {
                                    playHero.x -= 4;
                                    break;
                                }
                            }
                        }
                    }
                    if (!touchesPlayground && !touchesProp) {
                        actorCount = npcCounts[level];
                        for (int ii = 0; ii < actorCount; ii++) {
                            if (npcs[ii].visible) {
                                type = npcs[ii].score;
                                x = npcs[ii].x;
                                switch (type) {
                                    case 0:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                                        break;
                                    case 1:
                                        y = npcs[ii].y + 5;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                                        break;
                                    case 2:
                                        y = npcs[ii].y + 3;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                                        break;
                                    case 3:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                                        break;
                                    case 4:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                                        break;
                                    case 5:
                                        y = npcs[ii].y + 2;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                                        break;
                                    case 8:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                                        break;
                                    case 10:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                                        break;
                                    case 11:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                                        break;
                                    case 12:
                                        y = npcs[ii].y + 12;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                                        break;
                                    case 30:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                                        break;
                                    case 34:
                                        y = npcs[ii].y + 4;
                                        touchesNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                                        break;
                                    default:
                                        break;
                                }
                                if (touchesNpc) {
                                    playHero.x -= 4;
                                    bumpedNpcIndex = ii;
                                    break;
                                }
                            }
                        }
                    }
                    // The map is tested only after every object let the step through.
                    if (!touchesPlayground && !touchesProp && !touchesNpc) {
                        // Moving right tests the column under the right edge, x + 10. For example,
                        // x 68 gives 78 >> 4 = 4.
                        playerCol = playHero.x + 10 >> 4;
                        playerRow = playHero.y + 24 >> 4;
                        // (x + 10) >> 4 is never less than the left-edge column kept in column, so
                        // the test runs on each step right.
                        if (playerCol >= playHero.column) {
                            // The two tiles tested are under the right edge, one at the stored top
                            // row and one at the foot row.
                            dx = playHero.level * 35 + playerCol;
                            x = playerRow * 35 + playerCol;
                            if (map[dx] < 50 && map[x] < 50) {
                                // column keeps the left-edge column, x >> 4, although the test
                                // used the right edge.
                                playHero.column = playHero.x >> 4;
                                // At the left edge of the map the hero walks first: from the start
                                // at playerX 48 it takes three steps to reach 60. Only after that
                                // does the view scroll.
                                if (viewColumn == 1) {
                                    if (playerX <= 59) {
                                        playerX += 4;
                                        break;
                                    }
                                    scrollX -= 4;
                                    cameraX += 4;
                                    break;
                                }
                                // At the right edge of the map only the hero moves, until playerX
                                // is 117, which is 128 - 11, or more.
                                if (viewColumn == 26) {
                                    if (playerX < 117) {
                                        playerX += 4;
                                    }
                                    break;
                                }
                                // scrollX reaching -16 moves viewColumn right one column.
                                scrollX -= 4;
                                cameraX += 4;
                                break;
                            }
                            // A blocking tile undoes the step.
                            playHero.x -= 4;
                        }
                    }
                    break;
                default:
                    break;
            }

            // Work is counted once per tick while the key is held. A bumped NPC takes priority
            // over a special NPC found near the hero.
            if (actionHeld) {
                // touchesNpc here still holds the result of the last step, because no step is
                // taken while the key is held.
                if (touchesNpc) {
                    // A finished NPC is paused and takes no more work.
                    if (!npcs[bumpedNpcIndex].paused) {
                        type = npcs[bumpedNpcIndex].score;
                        switch (type) {
                            case 0:
                                // Types 0 and 1 need the hammer, 3 the weed knife, and 4 and 11
                                // the spray. Without the tool the shake stops and no work is
                                // counted.
                                if (hasHammer) {
                                    if (vibraMode == 0) {
                                        // The vibration is started again on each tick of work, and
                                        // only when vibraMode is 0.
                                        DeviceControl.startVibra(5, 10L);
                                    }
                                    // screenShaking hides the hero while he works; paintPlay draws
                                    // the work effect in his place.
                                    screenShaking = true;
                                    ++npcs[bumpedNpcIndex].level;
                                    // Reaching the threshold, the same number as itemBarWidths for
                                    // the type, finishes the task. It counts once toward
                                    // completedTasks, lowers the kind's counter and clears
                                    // actionHeld, so the key must be pressed again for the next
                                    // task.
                                    if (npcs[bumpedNpcIndex].level == 50) {
                                        // A paused NPC is drawn in its finished form, and the
                                        // action code skips it from then on.
                                        npcs[bumpedNpcIndex].paused = true;
                                        ++completedTasks;
                                        touchesNpc = false;
                                        --burnedCarCount;
                                        actionHeld = false;
                                        screenShaking = false;
                                        DeviceControl.stopVibra();
                                    }
                                } else {
                                    // Without the tool the overlay shows a hint instead of the
                                    // effect, and no work is counted.
                                    screenShaking = false;
                                }
                                break;
                            case 1:
                                // Type 1 also needs the hammer and finishes after 30 ticks.
                                if (hasHammer) {
                                    if (vibraMode == 0) {
                                        DeviceControl.startVibra(5, 10L);
                                    }
                                    screenShaking = true;
                                    ++npcs[bumpedNpcIndex].level;
                                    if (npcs[bumpedNpcIndex].level == 30) {
                                        npcs[bumpedNpcIndex].paused = true;
                                        ++completedTasks;
                                        touchesNpc = false;
                                        --brokenLampCount;
                                        actionHeld = false;
                                        screenShaking = false;
                                        DeviceControl.stopVibra();
                                    }
                                } else {
                                    screenShaking = false;
                                }
                                break;
                            // Type 2 needs no tool and finishes after 30 ticks.
                            case 2:
                                if (vibraMode == 0) {
                                    DeviceControl.startVibra(5, 10L);
                                }
                                screenShaking = true;
                                ++npcs[bumpedNpcIndex].level;
                                if (npcs[bumpedNpcIndex].level == 30) {
                                    npcs[bumpedNpcIndex].paused = true;
                                    ++completedTasks;
                                    touchesNpc = false;
                                    --signCount;
                                    actionHeld = false;
                                    screenShaking = false;
                                    DeviceControl.stopVibra();
                                }
                                break;
                            case 3:
                                // Type 3 needs the weed knife bought in the shop and finishes
                                // after 20 ticks.
                                if (hasWeedKnife) {
                                    if (vibraMode == 0) {
                                        DeviceControl.startVibra(5, 10L);
                                    }
                                    screenShaking = true;
                                    ++npcs[bumpedNpcIndex].level;
                                    if (npcs[bumpedNpcIndex].level == 20) {
                                        npcs[bumpedNpcIndex].paused = true;
                                        ++completedTasks;
                                        touchesNpc = false;
                                        --flowerCount;
                                        actionHeld = false;
                                        screenShaking = false;
                                        DeviceControl.stopVibra();
                                    }
                                } else {
                                    screenShaking = false;
                                }
                                break;
                            case 4:
                            case 11:
                                // Types 4 and 11 share the spray, the 40-tick threshold and
                                // catDyeCount.
                                if (hasSpray) {
                                    if (vibraMode == 0) {
                                        DeviceControl.startVibra(5, 10L);
                                    }
                                    screenShaking = true;
                                    ++npcs[bumpedNpcIndex].level;
                                    if (npcs[bumpedNpcIndex].level == 40) {
                                        npcs[bumpedNpcIndex].paused = true;
                                        ++completedTasks;
                                        touchesNpc = false;
                                        --catDyeCount;
                                        actionHeld = false;
                                        screenShaking = false;
                                        DeviceControl.stopVibra();
                                    }
                                } else {
                                    screenShaking = false;
                                }
                                break;
                            // Type 5 needs no tool, finishes after 30 ticks, and does not set
                            // screenShaking, so the hero stays drawn while he works on it.
                            case 5:
                                if (vibraMode == 0) {
                                    DeviceControl.startVibra(5, 10L);
                                }
                                ++npcs[bumpedNpcIndex].level;
                                if (npcs[bumpedNpcIndex].level == 30) {
                                    npcs[bumpedNpcIndex].paused = true;
                                    ++completedTasks;
                                    // The candy won here is what types 6 and 7 need.
                                    hasCandy = true;
                                    touchesNpc = false;
                                    --childCount;
                                    actionHeld = false;
                                    screenShaking = false;
                                    DeviceControl.stopVibra();
                                }
                                break;
                            // Type 8 needs no tool. When it finishes, the player gains a bicycle
                            // to sell.
                            case 8:
                                if (vibraMode == 0) {
                                    DeviceControl.startVibra(5, 10L);
                                }
                                screenShaking = true;
                                ++npcs[bumpedNpcIndex].level;
                                if (npcs[bumpedNpcIndex].level == 30) {
                                    npcs[bumpedNpcIndex].paused = true;
                                    ++completedTasks;
                                    ++bicycleCount;
                                    // (1000, 1000) lies past the 560 x 656 px map, so villagers,
                                    // who test every NPC, no longer collide with it; the
                                    // visibility pass hides it because it is paused.
                                    npcs[bumpedNpcIndex].x = 1000;
                                    npcs[bumpedNpcIndex].y = 1000;
                                    touchesNpc = false;
                                    --stolenBikeCount;
                                    actionHeld = false;
                                    screenShaking = false;
                                    DeviceControl.stopVibra();
                                }
                                break;
                            // Type 10 needs no tool and finishes after 10 ticks, the shortest
                            // task.
                            case 10:
                                if (vibraMode == 0) {
                                    DeviceControl.startVibra(5, 10L);
                                }
                                screenShaking = true;
                                ++npcs[bumpedNpcIndex].level;
                                if (npcs[bumpedNpcIndex].level == 10) {
                                    npcs[bumpedNpcIndex].paused = true;
                                    ++completedTasks;
                                    touchesNpc = false;
                                    --trashCount;
                                    actionHeld = false;
                                    screenShaking = false;
                                    DeviceControl.stopVibra();
                                }
                                break;
                            // Type 12 needs no tool and finishes after 30 ticks.
                            case 12:
                                if (vibraMode == 0) {
                                    DeviceControl.startVibra(5, 10L);
                                }
                                screenShaking = true;
                                ++npcs[bumpedNpcIndex].level;
                                if (npcs[bumpedNpcIndex].level == 30) {
                                    npcs[bumpedNpcIndex].paused = true;
                                    ++completedTasks;
                                    touchesNpc = false;
                                    --tagCount;
                                    actionHeld = false;
                                    screenShaking = false;
                                    DeviceControl.stopVibra();
                                }
                                break;
                            // Pickups finish on the first tick of action and add nothing to
                            // completedTasks. (10000, 10000) places them far outside every box.
                            case 30:
                                npcs[bumpedNpcIndex].paused = true;
                                npcs[bumpedNpcIndex].x = 10000;
                                npcs[bumpedNpcIndex].y = 10000;
                                hasPole = true;
                                touchesNpc = false;
                                break;
                            // The hammer picked up here unlocks types 0 and 1.
                            case 34:
                                npcs[bumpedNpcIndex].paused = true;
                                npcs[bumpedNpcIndex].x = 10000;
                                npcs[bumpedNpcIndex].y = 10000;
                                hasHammer = true;
                                touchesNpc = false;
                                break;
                            default:
                                break;
                        }
                    }
                } else if (isNearSpecialNpc) {
                    // Special NPCs take work only through isNearSpecialNpc, which a step up sets.
                    // Unlike bumped NPCs they do not clear actionHeld when they finish.
                    if (!npcs[specialNpcIndex].paused) {
                        type = npcs[specialNpcIndex].score;
                        switch (type) {
                            case 6:
                            case 7:
                                // Without candy, holding the key next to types 6 and 7 does
                                // nothing; the overlay shows a hint.
                                if (hasCandy) {
                                    if (vibraMode == 0) {
                                        DeviceControl.startVibra(5, 10L);
                                    }
                                    ++npcs[specialNpcIndex].level;
                                    if (npcs[specialNpcIndex].level == 20) {
                                        npcs[specialNpcIndex].paused = true;
                                        ++completedTasks;
                                        isNearSpecialNpc = false;
                                        --chaosCount;
                                        DeviceControl.stopVibra();
                                    }
                                }
                                break;
                            case 9:
                                // Type 9 needs the pole picked up from type 30. It finishes after
                                // 20 ticks, adds a fish to sell and moves the NPC off the map.
                                if (hasPole) {
                                    if (vibraMode == 0) {
                                        DeviceControl.startVibra(5, 10L);
                                    }
                                    ++npcs[specialNpcIndex].level;
                                    if (npcs[specialNpcIndex].level == 20) {
                                        npcs[specialNpcIndex].paused = true;
                                        ++completedTasks;
                                        ++fishCount;
                                        npcs[specialNpcIndex].x = 1000;
                                        npcs[specialNpcIndex].y = 1000;
                                        isNearSpecialNpc = false;
                                        --stolenFishCount;
                                        isNearSpecialNpc = false;
                                        DeviceControl.stopVibra();
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else {
                // Without the action key, any shake or vibration left from earlier work is stopped
                // on every tick.
                screenShaking = false;
                DeviceControl.stopVibra();
            }

            // villagers chase the player when close, and flee while he is in the pool or the shop
            for (int ii = 0; ii < villagerCounts[level]; ii++) {
                // dx and dy are set again for each villager because the previous villager's
                // tryMove calls overwrote them.
                dx = playHero.x;
                dy = playHero.y;
                x = people[ii].x;
                y = people[ii].y;
                // The chase box is 140 x 170, centred on the villager's top-left corner. By
                // overlaps' centre test, chasing starts when |villager x - (hero x + 5)| < 75 and
                // |villager y - (hero y + 12)| < 97.
                people[ii].paused = overlaps(dx, dy, 11, 25, x - 70, y - 85, 140, 170);
                // stepped only carries whether the last try succeeded. A failed try is already
                // undone, so each villager takes at most one 2 px step per tick.
                stepped = false;
                // Villagers outside the box do not move at all.
                if (people[ii].paused) {
                    // ax and ay point from the villager to the hero. In the shop or the pool the
                    // first choice along the main axis is reversed so the villager moves away, but
                    // the fallbacks keep the same order.
                    ax = dx - x;
                    ay = dy - y;
                    // With the hero straight above or below, the villager tries the vertical step
                    // first, then left, then right.
                    if (ax == 0) {
                        if (ay > 0) {
                            // Chasing a hero below means stepping down; fleeing means stepping up.
                            if (!shopOpen && !playerInPool) {
                                people[ii].score = 0;
                                stepped = tryMoveDown(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 3;
                                    stepped = tryMoveLeft(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 2;
                                        stepped = tryMoveRight(people[ii]);
                                    }
                                }
                            } else {
                                // Fleeing from a hero below: up first, then the same sideways
                                // fallbacks.
                                people[ii].score = 1;
                                stepped = tryMoveUp(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 3;
                                    stepped = tryMoveLeft(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 2;
                                        stepped = tryMoveRight(people[ii]);
                                    }
                                }
                            }
                        } else if (!shopOpen && !playerInPool) {
                            people[ii].score = 1;
                            stepped = tryMoveUp(people[ii]);
                            if (!stepped) {
                                people[ii].score = 3;
                                stepped = tryMoveLeft(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 2;
                                    stepped = tryMoveRight(people[ii]);
                                }
                            }
                        } else {
                            people[ii].score = 0;
                            stepped = tryMoveDown(people[ii]);
                            if (!stepped) {
                                people[ii].score = 3;
                                stepped = tryMoveLeft(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 2;
                                    stepped = tryMoveRight(people[ii]);
                                }
                            }
                        }
                    } else if (ay == 0) {
                        // With the hero level with the villager, the horizontal step comes first,
                        // then up, then down.
                        if (ax > 0) {
                            if (!shopOpen && !playerInPool) {
                                people[ii].score = 2;
                                stepped = tryMoveRight(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 1;
                                    stepped = tryMoveUp(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 0;
                                        stepped = tryMoveDown(people[ii]);
                                    }
                                }
                            } else {
                                people[ii].score = 3;
                                stepped = tryMoveLeft(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 1;
                                    stepped = tryMoveUp(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 0;
                                        stepped = tryMoveDown(people[ii]);
                                    }
                                }
                            }
                        } else if (!shopOpen && !playerInPool) {
                            people[ii].score = 3;
                            stepped = tryMoveLeft(people[ii]);
                            if (!stepped) {
                                people[ii].score = 1;
                                stepped = tryMoveUp(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 0;
                                    stepped = tryMoveDown(people[ii]);
                                }
                            }
                        } else {
                            people[ii].score = 2;
                            stepped = tryMoveRight(people[ii]);
                            if (!stepped) {
                                people[ii].score = 1;
                                stepped = tryMoveUp(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 0;
                                    stepped = tryMoveDown(people[ii]);
                                }
                            }
                        }
                    } else if (Math.abs(ax) - Math.abs(ay) >= 0) {
                        // Neither distance is zero here. The larger one picks the axis, and a tie
                        // goes to horizontal. For example, ax 30 and ay -10 while chasing tries
                        // right, then up, then down.
                        if (ax > 0) {
                            if (!shopOpen && !playerInPool) {
                                people[ii].score = 2;
                                stepped = tryMoveRight(people[ii]);
                                if (!stepped) {
                                    if (ay > 0) {
                                        people[ii].score = 0;
                                        stepped = tryMoveDown(people[ii]);
                                        if (!stepped) {
                                            people[ii].score = 1;
                                            stepped = tryMoveUp(people[ii]);
                                        }
                                    } else {
                                        people[ii].score = 1;
                                        stepped = tryMoveUp(people[ii]);
                                        if (!stepped) {
                                            people[ii].score = 0;
                                            stepped = tryMoveDown(people[ii]);
                                        }
                                    }
                                }
                            } else {
                                people[ii].score = 3;
                                stepped = tryMoveLeft(people[ii]);
                                if (!stepped) {
                                    if (ay > 0) {
                                        people[ii].score = 0;
                                        stepped = tryMoveDown(people[ii]);
                                        if (!stepped) {
                                            people[ii].score = 1;
                                            stepped = tryMoveUp(people[ii]);
                                        }
                                    } else {
                                        people[ii].score = 1;
                                        stepped = tryMoveUp(people[ii]);
                                        if (!stepped) {
                                            people[ii].score = 0;
                                            stepped = tryMoveDown(people[ii]);
                                        }
                                    }
                                }
                            }
                        } else if (!shopOpen && !playerInPool) {
                            people[ii].score = 3;
                            stepped = tryMoveLeft(people[ii]);
                            if (!stepped) {
                                if (ay > 0) {
                                    people[ii].score = 0;
                                    stepped = tryMoveDown(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 1;
                                        stepped = tryMoveUp(people[ii]);
                                    }
                                } else {
                                    people[ii].score = 1;
                                    stepped = tryMoveUp(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 0;
                                        stepped = tryMoveDown(people[ii]);
                                    }
                                }
                            }
                        } else {
                            people[ii].score = 2;
                            stepped = tryMoveRight(people[ii]);
                            if (!stepped) {
                                if (ay > 0) {
                                    people[ii].score = 0;
                                    stepped = tryMoveDown(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 1;
                                        stepped = tryMoveUp(people[ii]);
                                    }
                                } else {
                                    people[ii].score = 1;
                                    stepped = tryMoveUp(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 0;
                                        stepped = tryMoveDown(people[ii]);
                                    }
                                }
                            }
                        }
                    } else if (ay > 0) {
                        // The vertical distance is larger: down first (up when fleeing), then
                        // sideways toward the hero, then away from him.
                        if (!shopOpen && !playerInPool) {
                            people[ii].score = 0;
                            stepped = tryMoveDown(people[ii]);
                            if (!stepped) {
                                if (ax > 0) {
                                    people[ii].score = 2;
                                    stepped = tryMoveRight(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 3;
                                        stepped = tryMoveLeft(people[ii]);
                                    }
                                } else {
                                    people[ii].score = 3;
                                    stepped = tryMoveLeft(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 2;
                                        stepped = tryMoveRight(people[ii]);
                                    }
                                }
                            }
                        } else {
                            people[ii].score = 1;
                            stepped = tryMoveUp(people[ii]);
                            if (!stepped) {
                                if (ax > 0) {
                                    people[ii].score = 2;
                                    stepped = tryMoveRight(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 3;
                                        stepped = tryMoveLeft(people[ii]);
                                    }
                                } else {
                                    people[ii].score = 3;
                                    stepped = tryMoveLeft(people[ii]);
                                    if (!stepped) {
                                        people[ii].score = 2;
                                        stepped = tryMoveRight(people[ii]);
                                    }
                                }
                            }
                        }
                    } else if (!shopOpen && !playerInPool) {
                        // The hero is above and farther away vertically: up first (down when
                        // fleeing), then sideways toward him, then away.
                        people[ii].score = 1;
                        stepped = tryMoveUp(people[ii]);
                        if (!stepped) {
                            if (ax > 0) {
                                people[ii].score = 2;
                                stepped = tryMoveRight(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 3;
                                    stepped = tryMoveLeft(people[ii]);
                                }
                            } else {
                                people[ii].score = 3;
                                stepped = tryMoveLeft(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 2;
                                    stepped = tryMoveRight(people[ii]);
                                }
                            }
                        }
                    } else {
                        // Fleeing from a hero above means stepping down first.
                        people[ii].score = 0;
                        stepped = tryMoveDown(people[ii]);
                        if (!stepped) {
                            if (ax > 0) {
                                people[ii].score = 2;
                                stepped = tryMoveRight(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 3;
                                    stepped = tryMoveLeft(people[ii]);
                                }
                            } else {
                                people[ii].score = 3;
                                stepped = tryMoveLeft(people[ii]);
                                if (!stepped) {
                                    people[ii].score = 2;
                                    stepped = tryMoveRight(people[ii]);
                                }
                            }
                        }
                    }
                }

                // Only a villager found visible in the previous pass can catch the hero, so one
                // that is off screen cannot.
                if (people[ii].visible) {
                    dx = playHero.x + 2;
                    dy = playHero.y + 6;
                    x = people[ii].x + 2;
                    y = people[ii].y + 6;
                    // Both boxes are 5 x 12 starting 2 px in and 6 px down, so a catch needs |Δx|
                    // < 5 and |Δy| < 12. The flag is ORed, so one catch is enough and stays set.
                    playerCaught |= overlaps(dx, dy, 5, 12, x, y, 5, 12);
                }

                // dx and dy move to the villager for the view test.
                dx = people[ii].x;
                dy = people[ii].y;
                // Visibility is refreshed after the catch test, so a villager that has just come
                // into view can catch the hero only from the next tick on.
                people[ii].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 11, 25);
            }

            // The clock stops while the shop or the inventory is open but keeps running in the
            // pool.
            if (!shopOpen && !showInventory) {
                --timeLeft;
            }

            // Only one offset is rolled per tick, which is enough because a tick moves the view
            // along one axis only. Rolling keeps cameraX equal to viewColumn * 16 - scrollX:
            // viewColumn 3 with scrollX -16 gives 64, as does viewColumn 4 with 0.
            if (scrollX == -16) {
                scrollX = 0;
                ++viewColumn;
            } else if (scrollX == 16) {
                scrollX = 0;
                --viewColumn;
            } else if (scrollY == -16) {
                scrollY = 0;
                ++viewRow;
            } else if (scrollY == 16) {
                scrollY = 0;
                --viewRow;
            }

            // The sort uses the widths stored on the previous tick. The loop below then writes
            // this tick's y for the hero and the villagers, so the draw order lags movement by one
            // tick. Fixed items keep the y they were queued with.
            sortDrawQueue(renderQueue, 0, queueLength - 1);
            // The same pass refreshes visibility for every queued object, which the next tick's
            // collision tests and this paint both use.
            for (int ii = 0; ii < queueLength; ii++) {
                switch (renderQueue[ii].kind) {
                    case 50:
                        // The hero has no visibility test; paintPlay decides on its own whether to
                        // draw him.
                        renderQueue[ii].width = playHero.y;
                        break;

                    case 51:
                        index = renderQueue[ii].height;
                        renderQueue[ii].width = people[index].y;
                        dx = people[index].x;
                        dy = people[index].y;
                        people[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 11, 25);
                        break;

                    case 52:
                        index = renderQueue[ii].height;
                        type = playground[index].score;
                        dx = playground[index].x;
                        dy = playground[index].y;
                        switch (type) {
                            case 21:
                                playground[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 32, 15);
                                break;
                            case 22:
                                playground[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 20, 7);
                                break;
                            case 24:
                                playground[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 26, 31);
                                break;
                            case 25:
                                playground[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 14, 12);
                                break;
                            case 26:
                                // The visibility boxes follow the image sizes, so an item is
                                // tested and drawn as soon as any part of it is on screen.
                                playground[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 40, 46);
                                break;
                            default:
                                break;
                        }
                        break;

                    case 53:
                        index = renderQueue[ii].height;
                        type = activeProps[index].score;
                        dx = activeProps[index].x;
                        dy = activeProps[index].y;
                        switch (type) {
                            case 20:
                                activeProps[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 13, 8);
                                break;
                            case 23:
                                activeProps[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 28, 29);
                                break;
                            case 27:
                                activeProps[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 17, 6);
                                break;
                            case 28:
                                activeProps[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 32, 21);
                                break;
                            case 29:
                                activeProps[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 14, 23);
                                break;
                            default:
                                break;
                        }
                        break;

                    // Most NPC types use their image size here, and a taller box for type 12.
                    case 54:
                        index = renderQueue[ii].height;
                        type = npcs[index].score;
                        dx = npcs[index].x;
                        dy = npcs[index].y;
                        switch (type) {
                            case 0:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 32, 21);
                                break;
                            case 1:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 14, 23);
                                break;
                            case 2:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 16, 7);
                                break;
                            case 3:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 16, 16);
                                break;
                            case 4:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 12, 16);
                                break;
                            case 5:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 9, 11);
                                break;
                            case 6:
                            case 7:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 15, 8);
                                break;
                            case 8:
                                // Bikes, fish, poles and hammers (types 8, 9, 30 and 34) are
                                // hidden once paused. The other types stay visible to show their
                                // finished images.
                                if (npcs[index].paused) {
                                    npcs[index].visible = false;
                                } else {
                                    npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 22, 16);
                                }
                                break;
                            case 9:
                                if (npcs[index].paused) {
                                    npcs[index].visible = false;
                                } else {
                                    npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 9, 16);
                                }
                                break;
                            case 10:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 13, 8);
                                break;
                            case 11:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 14, 16);
                                break;
                            case 12:
                                npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 16, 48);
                                break;
                            case 30:
                                if (npcs[index].paused) {
                                    npcs[index].visible = false;
                                } else {
                                    npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 7, 16);
                                }
                                break;
                            case 34:
                                if (npcs[index].paused) {
                                    npcs[index].visible = false;
                                } else {
                                    npcs[index].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 15, 16);
                                }
                                break;
                            default:
                                break;
                        }
                        break;

                    default:
                        break;
                }
            }

            // Overlay tiles are plain 16 x 16 squares, so one box size serves all of them.
            for (int ii = 0; ii < 52; ii++) {
                dx = playBg[ii].x;
                dy = playBg[ii].y;
                playBg[ii].visible = overlaps(cameraX, cameraY, 128, 128, dx, dy, 16, 16);
            }
            // -1 keeps the game in STAGE_PLAY.
            return -1;
        }
        // Reached when the hero was caught or the clock reached 0.
        return STAGE_FINISH_DAY;
    }

    /**
     * Draws the play screen from back to front: tiles, y-sorted sprites with the work overlays,
     * overlay tiles, the HUD, and then the shop and inventory panels. It also advances walk and
     * effect frames, so the animation speed follows the paint rate.
     */
    private void paintPlay(Graphics g2) {
        // The font is set here because the day card leaves game.font in place.
        g2.setFont(font);
        // Aligned, eight rows of eight tiles fill the 128 px screen. While scrolling, one extra
        // row or column is drawn on the side the view moves toward, so no gap shows.
        if (scrollX == 0 && scrollY == 0) {
            drawTileRow(g2, viewRow, viewColumn, 8, 0, 0);
            drawTileRow(g2, viewRow + 1, viewColumn, 8, 0, 16);
            drawTileRow(g2, viewRow + 2, viewColumn, 8, 0, 32);
            drawTileRow(g2, viewRow + 3, viewColumn, 8, 0, 48);
            drawTileRow(g2, viewRow + 4, viewColumn, 8, 0, 64);
            drawTileRow(g2, viewRow + 5, viewColumn, 8, 0, 80);
            drawTileRow(g2, viewRow + 6, viewColumn, 8, 0, 96);
            drawTileRow(g2, viewRow + 7, viewColumn, 8, 0, 112);
        } else if (scrollX == 0 && scrollY > 0) {
            // scrollY above 0 means the view is moving up, so row viewRow - 1 shows at the top.
            // With scrollY 4, it sits at y -12 and the last row at 116.
            drawTileRow(g2, viewRow - 1, viewColumn, 8, 0, -16 + scrollY);
            drawTileRow(g2, viewRow, viewColumn, 8, 0, scrollY);
            drawTileRow(g2, viewRow + 1, viewColumn, 8, 0, 16 + scrollY);
            drawTileRow(g2, viewRow + 2, viewColumn, 8, 0, 32 + scrollY);
            drawTileRow(g2, viewRow + 3, viewColumn, 8, 0, 48 + scrollY);
            drawTileRow(g2, viewRow + 4, viewColumn, 8, 0, 64 + scrollY);
            drawTileRow(g2, viewRow + 5, viewColumn, 8, 0, 80 + scrollY);
            drawTileRow(g2, viewRow + 6, viewColumn, 8, 0, 96 + scrollY);
            drawTileRow(g2, viewRow + 7, viewColumn, 8, 0, 112 + scrollY);
        } else if (scrollX == 0 && scrollY < 0) {
            // scrollY below 0 means moving down, so row viewRow + 8 shows at the bottom, at 124
            // for scrollY -4.
            drawTileRow(g2, viewRow, viewColumn, 8, 0, scrollY);
            drawTileRow(g2, viewRow + 1, viewColumn, 8, 0, 16 + scrollY);
            drawTileRow(g2, viewRow + 2, viewColumn, 8, 0, 32 + scrollY);
            drawTileRow(g2, viewRow + 3, viewColumn, 8, 0, 48 + scrollY);
            drawTileRow(g2, viewRow + 4, viewColumn, 8, 0, 64 + scrollY);
            drawTileRow(g2, viewRow + 5, viewColumn, 8, 0, 80 + scrollY);
            drawTileRow(g2, viewRow + 6, viewColumn, 8, 0, 96 + scrollY);
            drawTileRow(g2, viewRow + 7, viewColumn, 8, 0, 112 + scrollY);
            drawTileRow(g2, viewRow + 8, viewColumn, 8, 0, 128 + scrollY);
        } else if (scrollX > 0 && scrollY == 0) {
            // scrollX above 0: nine columns start at viewColumn - 1, the first at x -16 + scrollX.
            drawTileRow(g2, viewRow, viewColumn - 1, 9, -16 + scrollX, 0);
            drawTileRow(g2, viewRow + 1, viewColumn - 1, 9, -16 + scrollX, 16);
            drawTileRow(g2, viewRow + 2, viewColumn - 1, 9, -16 + scrollX, 32);
            drawTileRow(g2, viewRow + 3, viewColumn - 1, 9, -16 + scrollX, 48);
            drawTileRow(g2, viewRow + 4, viewColumn - 1, 9, -16 + scrollX, 64);
            drawTileRow(g2, viewRow + 5, viewColumn - 1, 9, -16 + scrollX, 80);
            drawTileRow(g2, viewRow + 6, viewColumn - 1, 9, -16 + scrollX, 96);
            drawTileRow(g2, viewRow + 7, viewColumn - 1, 9, -16 + scrollX, 112);
        } else if (scrollX > 0 && scrollY > 0) {
            // With both offsets above 0, rows start at viewRow - 1 and columns at viewColumn - 1.
            drawTileRow(g2, viewRow - 1, viewColumn - 1, 9, -16 + scrollX, -16 + scrollY);
            drawTileRow(g2, viewRow, viewColumn - 1, 9, -16 + scrollX, scrollY);
            drawTileRow(g2, viewRow + 1, viewColumn - 1, 9, -16 + scrollX, 16 + scrollY);
            drawTileRow(g2, viewRow + 2, viewColumn - 1, 9, -16 + scrollX, 32 + scrollY);
            drawTileRow(g2, viewRow + 3, viewColumn - 1, 9, -16 + scrollX, 48 + scrollY);
            drawTileRow(g2, viewRow + 4, viewColumn - 1, 9, -16 + scrollX, 64 + scrollY);
            drawTileRow(g2, viewRow + 5, viewColumn - 1, 9, -16 + scrollX, 80 + scrollY);
            drawTileRow(g2, viewRow + 6, viewColumn - 1, 9, -16 + scrollX, 96 + scrollY);
            drawTileRow(g2, viewRow + 7, viewColumn - 1, 9, -16 + scrollX, 112 + scrollY);
        } else if (scrollX > 0 && scrollY < 0) {
            // Columns from viewColumn - 1, with a ninth row below for the downward scroll.
            drawTileRow(g2, viewRow, viewColumn - 1, 9, -16 + scrollX, scrollY);
            drawTileRow(g2, viewRow + 1, viewColumn - 1, 9, -16 + scrollX, 16 + scrollY);
            drawTileRow(g2, viewRow + 2, viewColumn - 1, 9, -16 + scrollX, 32 + scrollY);
            drawTileRow(g2, viewRow + 3, viewColumn - 1, 9, -16 + scrollX, 48 + scrollY);
            drawTileRow(g2, viewRow + 4, viewColumn - 1, 9, -16 + scrollX, 64 + scrollY);
            drawTileRow(g2, viewRow + 5, viewColumn - 1, 9, -16 + scrollX, 80 + scrollY);
            drawTileRow(g2, viewRow + 6, viewColumn - 1, 9, -16 + scrollX, 96 + scrollY);
            drawTileRow(g2, viewRow + 7, viewColumn - 1, 9, -16 + scrollX, 112 + scrollY);
            drawTileRow(g2, viewRow + 8, viewColumn - 1, 9, -16 + scrollX, 128 + scrollY);
        } else if (scrollX < 0 && scrollY == 0) {
            // scrollX below 0: nine columns from viewColumn, shifted left by the scroll.
            drawTileRow(g2, viewRow, viewColumn, 9, scrollX, 0);
            drawTileRow(g2, viewRow + 1, viewColumn, 9, scrollX, 16);
            drawTileRow(g2, viewRow + 2, viewColumn, 9, scrollX, 32);
            drawTileRow(g2, viewRow + 3, viewColumn, 9, scrollX, 48);
            drawTileRow(g2, viewRow + 4, viewColumn, 9, scrollX, 64);
            drawTileRow(g2, viewRow + 5, viewColumn, 9, scrollX, 80);
            drawTileRow(g2, viewRow + 6, viewColumn, 9, scrollX, 96);
            drawTileRow(g2, viewRow + 7, viewColumn, 9, scrollX, 112);
        } else if (scrollX < 0 && scrollY > 0) {
            // Nine columns from viewColumn, with the extra row above.
            drawTileRow(g2, viewRow - 1, viewColumn, 9, scrollX, -16 + scrollY);
            drawTileRow(g2, viewRow, viewColumn, 9, scrollX, scrollY);
            drawTileRow(g2, viewRow + 1, viewColumn, 9, scrollX, 16 + scrollY);
            drawTileRow(g2, viewRow + 2, viewColumn, 9, scrollX, 32 + scrollY);
            drawTileRow(g2, viewRow + 3, viewColumn, 9, scrollX, 48 + scrollY);
            drawTileRow(g2, viewRow + 4, viewColumn, 9, scrollX, 64 + scrollY);
            drawTileRow(g2, viewRow + 5, viewColumn, 9, scrollX, 80 + scrollY);
            drawTileRow(g2, viewRow + 6, viewColumn, 9, scrollX, 96 + scrollY);
            drawTileRow(g2, viewRow + 7, viewColumn, 9, scrollX, 112 + scrollY);
        } else if (scrollX < 0 && scrollY < 0) {
            drawTileRow(g2, viewRow, viewColumn, 9, scrollX, scrollY);
            drawTileRow(g2, viewRow + 1, viewColumn, 9, scrollX, 16 + scrollY);
            drawTileRow(g2, viewRow + 2, viewColumn, 9, scrollX, 32 + scrollY);
            drawTileRow(g2, viewRow + 3, viewColumn, 9, scrollX, 48 + scrollY);
            drawTileRow(g2, viewRow + 4, viewColumn, 9, scrollX, 64 + scrollY);
            drawTileRow(g2, viewRow + 5, viewColumn, 9, scrollX, 80 + scrollY);
            drawTileRow(g2, viewRow + 6, viewColumn, 9, scrollX, 96 + scrollY);
            drawTileRow(g2, viewRow + 7, viewColumn, 9, scrollX, 112 + scrollY);
            drawTileRow(g2, viewRow + 8, viewColumn, 9, scrollX, 128 + scrollY);
        }

        // Entries are drawn in sorted order, so later ones cover earlier ones. height finds each
        // object in its own array.
        for (int slot = 0; slot < queueLength; slot++) {
            switch (renderQueue[slot].kind) {
                case 50:
                    // The hero is hidden in the pool, in the shop and while working on a task.
                    if (!playerInPool && !shopOpen && !screenShaking) {
                        // With no direction held the sprite follows facing; while walking it
                        // follows the held direction in score.
                        switch (playHero.score) {
                            case 0:
                                switch (facing) {
                                    case 0:
                                        images.drawClipped("hero_down", 0, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    case 1:
                                        images.drawClipped("hero_up", 0, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    case 2:
                                        images.drawClipped("hero_right", 0, 0, playerX, playerY, 10, 25, g2);
                                        break;
                                    case 3:
                                        // Left-facing frames are the right-facing sheet mirrored.
                                        images.drawDirect("hero_right", -30, 0, playerX, playerY, 10, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 1:
                                // Walk frames cycle through frame 0..3, and frames 0 and 2 share
                                // the standing pose.
                                type = playHero.frame;
                                switch (type) {
                                    case 0:
                                    case 2:
                                        images.drawClipped("hero_up", 0, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    case 1:
                                        images.drawClipped("hero_up", -11, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    case 3:
                                        images.drawClipped("hero_up", -22, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 2:
                                type = playHero.frame;
                                switch (type) {
                                    case 0:
                                    case 2:
                                        images.drawClipped("hero_down", 0, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    case 1:
                                        images.drawClipped("hero_down", -11, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    case 3:
                                        images.drawClipped("hero_down", -22, 0, playerX, playerY, 11, 25, g2);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            // Walking left draws mirrored frames of the right-facing sheet. The
                            // stride frames are 15 px wide against 10 px when standing.
                            case 4:
                                type = playHero.frame;
                                switch (type) {
                                    case 0:
                                    case 2:
                                        images.drawDirect("hero_right", -30, 0, playerX, playerY, 10, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                        break;
                                    case 1:
                                        images.drawDirect("hero_right", 0, 0, playerX, playerY, 15, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                        break;
                                    case 3:
                                        images.drawDirect("hero_right", -15, 0, playerX, playerY, 15, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            case 8:
                                type = playHero.frame;
                                switch (type) {
                                    case 0:
                                    case 2:
                                        images.drawClipped("hero_right", 0, 0, playerX, playerY, 10, 25, g2);
                                        break;
                                    case 1:
                                        images.drawClipped("hero_right", -10, 0, playerX, playerY, 15, 25, g2);
                                        break;
                                    case 3:
                                        images.drawClipped("hero_right", -25, 0, playerX, playerY, 15, 25, g2);
                                        break;
                                    default:
                                        break;
                                }
                                break;

                            default:
                                break;
                        }

                        // The walk frame advances only while a direction is held, and keyReleased
                        // resets it to 0.
                        if (playHero.score > 0) {
                            if (playHero.frame < 3) {
                                ++playHero.frame;
                            } else {
                                playHero.frame = 0;
                            }
                        }
                    }
                    break;

                case 51:
                    // height is the villager's index in people.
                    index = renderQueue[slot].height;
                    // Visibility comes from tickPlay, so villagers off screen are skipped.
                    if (people[index].visible) {
                        dx = people[index].x - cameraX;
                        dy = people[index].y - cameraY;
                        // Only chasing villagers animate; idle ones stand in their last facing.
                        if (people[index].paused) {
                            type = people[index].score;
                            switch (type) {
                                case 0:
                                    type = people[index].frame;
                                    switch (type) {
                                        case 0:
                                        case 2:
                                            images.drawClipped("villager_down", 0, 0, dx, dy, 11, 25, g2);
                                            break;
                                        case 1:
                                            images.drawClipped("villager_down", -11, 0, dx, dy, 11, 25, g2);
                                            break;
                                        case 3:
                                            images.drawClipped("villager_down", -22, 0, dx, dy, 11, 25, g2);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 1:
                                    type = people[index].frame;
                                    switch (type) {
                                        case 0:
                                        case 2:
                                            images.drawClipped("villager_up", 0, 0, dx, dy, 11, 25, g2);
                                            break;
                                        case 1:
                                            images.drawClipped("villager_up", -11, 0, dx, dy, 11, 25, g2);
                                            break;
                                        case 3:
                                            images.drawClipped("villager_up", -22, 0, dx, dy, 11, 25, g2);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 2:
                                    type = people[index].frame;
                                    switch (type) {
                                        case 0:
                                        case 2:
                                            images.drawClipped("villager_right", 0, 0, dx, dy, 11, 25, g2);
                                            break;
                                        case 1:
                                            // Right-facing stride frames are 15 px wide and start
                                            // at 11 and 26 in the sheet.
                                            images.drawClipped("villager_right", -11, 0, dx, dy, 15, 25, g2);
                                            break;
                                        case 3:
                                            images.drawClipped("villager_right", -26, 0, dx, dy, 15, 25, g2);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 3:
                                    type = people[index].frame;
                                    switch (type) {
                                        case 0:
                                        case 2:
                                            images.drawDirect("villager_right", -30, 0, dx, dy, 11, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                            break;
                                        case 1:
                                            images.drawDirect("villager_right", 0, 0, dx, dy, 15, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                            break;
                                        case 3:
                                            images.drawDirect("villager_right", -15, 0, dx, dy, 15, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                default:
                                    break;
                            }

                            // The frame wraps from 3 to 0 on each paint while chasing.
                            if (people[index].frame < 3) {
                                ++people[index].frame;
                            } else {
                                people[index].frame = 0;
                            }
                        } else {
                            // An idle villager's score still holds the last direction it tried, so
                            // it keeps facing that way.
                            type = people[index].score;
                            switch (type) {
                                case 0:
                                    images.drawClipped("villager_down", 0, 0, dx, dy, 11, 25, g2);
                                    break;
                                case 1:
                                    images.drawClipped("villager_up", 0, 0, dx, dy, 11, 25, g2);
                                    break;
                                case 2:
                                    images.drawClipped("villager_right", 0, 0, dx, dy, 11, 25, g2);
                                    break;
                                case 3:
                                    images.drawDirect("villager_right", -30, 0, dx, dy, 11, 25, DirectGraphics.FLIP_HORIZONTAL, g2, directGraphics);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    break;

                case 52:
                    index = renderQueue[slot].height;
                    // Playground items have no state, so only the type picks the image.
                    if (playground[index].visible) {
                        type = playground[index].score;
                        dx = playground[index].x - cameraX;
                        dy = playground[index].y - cameraY;
                        switch (type) {
                            case 21:
                                images.drawClipped("slide", 0, 0, dx, dy, 32, 15, g2);
                                break;
                            case 22:
                                images.drawClipped("slide", -32, 0, dx, dy, 20, 15, g2);
                                break;
                            case 24:
                                images.drawClipped("swing", 0, 0, dx, dy, 26, 31, g2);
                                break;
                            case 25:
                                images.drawClipped("flower_1", 0, 0, dx, dy, 14, 12, g2);
                                break;
                            case 26:
                                images.drawClipped("tree", 0, 0, dx, dy, 40, 46, g2);
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 53:
                    index = renderQueue[slot].height;
                    // Props also draw from their type alone.
                    if (activeProps[index].visible) {
                        type = activeProps[index].score;
                        dx = activeProps[index].x - cameraX;
                        dy = activeProps[index].y - cameraY;
                        switch (type) {
                            case 20:
                                images.drawClipped("signboard", -31, 0, dx, dy, 13, 16, g2);
                                break;
                            case 23:
                                images.drawClipped("paper", 0, 0, dx, dy, 28, 29, g2);
                                break;
                            case 27:
                                images.drawClipped("flower_1", -14, 0, dx, dy, 17, 12, g2);
                                break;
                            case 28:
                                images.drawClipped("car", 0, 0, dx, dy, 32, 21, g2);
                                break;
                            case 29:
                                images.drawClipped("lamp", -30, 0, dx, dy, 14, 23, g2);
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 54:
                    index = renderQueue[slot].height;
                    // NPCs draw from the type, and from paused for the finished form.
                    if (npcs[index].visible) {
                        dx = npcs[index].x - cameraX;
                        dy = npcs[index].y - cameraY;
                        type = npcs[index].score;
                        // Finished NPCs show their done image. The break after this switch leaves
                        // case 54, so they get no speech box or progress bar.
                        if (npcs[index].paused) {
                            switch (type) {
                                case 0:
                                    // frame flips between 0 and 1 on each paint to alternate two
                                    // frames.
                                    actorCount = npcs[index].frame;
                                    if (actorCount == 0) {
                                        images.drawClipped("car_finished", 0, 0, dx, dy, 32, 30, g2);
                                        npcs[index].frame = 1;
                                    } else {
                                        images.drawClipped("car_finished", 0, -30, dx, dy - 2, 32, 32, g2);
                                        npcs[index].frame = 0;
                                    }
                                    break;
                                case 1:
                                    images.drawClipped("lamp", -14, 0, dx, dy, 16, 23, g2);
                                    break;
                                case 2:
                                    images.drawClipped("signboard", -16, 0, dx, dy, 14, 15, g2);
                                    break;
                                case 3:
                                    images.drawClipped("flower_2", -16, 0, dx, dy, 16, 16, g2);
                                    break;
                                case 4:
                                    actorCount = npcs[index].frame;
                                    if (actorCount == 0) {
                                        images.drawClipped("cat", -24, 0, dx, dy, 12, 16, g2);
                                        npcs[index].frame = 1;
                                    } else {
                                        images.drawClipped("cat", -36, 0, dx, dy, 12, 16, g2);
                                        npcs[index].frame = 0;
                                    }
                                    break;
                                case 5:
                                    actorCount = npcs[index].frame;
                                    if (actorCount == 0) {
                                        images.drawClipped("child", -8, 0, dx, dy, 9, 11, g2);
                                        npcs[index].frame = 1;
                                    } else {
                                        images.drawClipped("child", -17, 0, dx, dy, 9, 11, g2);
                                        npcs[index].frame = 0;
                                    }
                                    break;
                                case 6:
                                    images.drawClipped("tuya", -30, 0, dx, dy, 15, 8, g2);
                                    break;
                                case 7:
                                    images.drawClipped("tuya", -45, -3, dx, dy, 15, 8, g2);
                                    break;
                                case 10:
                                    actorCount = npcs[index].frame;
                                    if (actorCount == 0) {
                                        images.drawClipped("dustbin_finished", 0, 0, dx, dy, 14, 24, g2);
                                        npcs[index].frame = 1;
                                    } else {
                                        images.drawClipped("dustbin_finished", -14, 0, dx, dy, 14, 24, g2);
                                        npcs[index].frame = 0;
                                    }
                                    break;
                                case 11:
                                    actorCount = npcs[index].frame;
                                    if (actorCount == 0) {
                                        images.drawClipped("dog", -28, 0, dx, dy, 14, 16, g2);
                                        npcs[index].frame = 1;
                                    } else {
                                        images.drawClipped("dog", -42, 0, dx, dy, 14, 16, g2);
                                        npcs[index].frame = 0;
                                    }
                                    break;
                                case 12:
                                    images.drawClipped("arrow", -16, 0, dx, dy + 6, 16, 42, g2);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        }

                        // Unfinished cats, children and dogs alternate two frames on each paint,
                        // using frame as a 0/1 toggle.
                        switch (type) {
                            case 0:
                                images.drawClipped("car", 0, -21, dx, dy, 32, 21, g2);
                                break;
                            case 1:
                                images.drawClipped("lamp", 0, 0, dx, dy, 14, 23, g2);
                                break;
                            case 2:
                                images.drawClipped("signboard", 0, 0, dx, dy, 16, 15, g2);
                                break;
                            case 3:
                                images.drawClipped("flower_2", 0, 0, dx, dy, 16, 16, g2);
                                break;
                            case 4:
                                actorCount = npcs[index].frame;
                                if (actorCount == 0) {
                                    images.drawClipped("cat", 0, 0, dx, dy, 12, 16, g2);
                                    npcs[index].frame = 1;
                                } else {
                                    images.drawClipped("cat", -12, 0, dx, dy, 12, 16, g2);
                                    npcs[index].frame = 0;
                                }
                                break;
                            // Type 5 draws its two frames from the shop_word image, unlike its
                            // finished form.
                            case 5:
                                actorCount = npcs[index].frame;
                                if (actorCount == 0) {
                                    images.drawClipped("shop_word", -8, 0, dx, dy, 9, 11, g2);
                                    npcs[index].frame = 1;
                                } else {
                                    images.drawClipped("shop_word", -17, 0, dx, dy, 9, 11, g2);
                                    npcs[index].frame = 0;
                                }
                                break;
                            case 6:
                                images.drawClipped("tuya", 0, 0, dx, dy, 15, 8, g2);
                                break;
                            case 7:
                                images.drawClipped("tuya", -15, -3, dx, dy, 15, 8, g2);
                                break;
                            case 8:
                                images.drawClipped("tool", 0, 0, dx, dy, 22, 16, g2);
                                break;
                            case 9:
                                images.drawClipped("tool", -55, 0, dx, dy, 9, 16, g2);
                                break;
                            case 10:
                                images.drawClipped("flower_2", -32, 0, dx, dy, 13, 16, g2);
                                break;
                            case 11:
                                actorCount = npcs[index].frame;
                                if (actorCount == 0) {
                                    images.drawClipped("dog", 0, 0, dx, dy, 14, 16, g2);
                                    npcs[index].frame = 1;
                                } else {
                                    images.drawClipped("dog", -14, 0, dx, dy, 14, 16, g2);
                                    npcs[index].frame = 0;
                                }
                                break;
                            case 12:
                                images.drawClipped("arrow", 0, 0, dx, dy, 16, 48, g2);
                                break;
                            case 30:
                                images.drawClipped("tool", -64, 0, dx, dy, 7, 16, g2);
                                break;
                            case 34:
                                images.drawClipped("tool", -22, 0, dx, dy, 15, 16, g2);
                                break;
                            default:
                                break;
                        }

                        // The work overlay appears only while the action key is held.
                        if (actionHeld) {
                            // Only the bumped NPC's own entry draws the overlay, so it appears
                            // once per paint.
                            if (touchesNpc && index == bumpedNpcIndex) {
                                type = npcs[bumpedNpcIndex].score;
                                // type < 13 keeps the index inside itemBarWidths and leaves out
                                // the pickups 30 and 34, which finish at once.
                                if (type < 13) {
                                    switch (type) {
                                        case 0:
                                            // With the hammer the effect and bar move to the car's
                                            // corner; without it dx and dy keep the NPC's own
                                            // corner from above.
                                            if (hasHammer) {
                                                dx = npcs[bumpedNpcIndex].x - cameraX;
                                                // The effect sits 9 px above the NPC and the
                                                // progress bar below shares this corner.
                                                dy = npcs[bumpedNpcIndex].y - 9 - cameraY;
                                                // effectFrame steps through four 32 px frames of
                                                // "destroy", one per paint, wrapping from 3 to 0.
                                                // The fishing bob below uses the same counter.
                                                x = -effectFrame * 32;
                                                images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                                // Speech boxes are blue (255) with white text, and
                                                // sit above the hero at playerY - 21.
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 46, playerY - 21, 145, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u53eb\u4f60\u662f\u6b3e\u7237,\u6709\u8f66\u4e86\u4e0d\u8d77\u554a!!!",
                                                        playerX - 45, playerY - 20, Graphics.TOP | Graphics.LEFT);
                                                // effectFrame is shared by every NPC's effect, so it
                                                // simply continues when the hero moves to another
                                                // task.
                                                if (effectFrame == 3) {
                                                    effectFrame = 0;
                                                } else {
                                                    ++effectFrame;
                                                }
                                            } else {
                                                // Without the tool only the hint box is drawn.
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 55, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u75db,\u597d\u75db\u554a!!!", playerX - 30, playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            }
                                            break;

                                        case 1:
                                            if (hasHammer) {
                                                dx = npcs[bumpedNpcIndex].x - 9 - cameraX;
                                                dy = npcs[bumpedNpcIndex].y - 8 - cameraY;
                                                x = -effectFrame * 32;
                                                images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 75, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u6b3e\u5f0f\u592a\u65e7\u4e86\u5566", playerX - 30,
                                                        playerY - 20, Graphics.TOP | Graphics.LEFT);
                                                if (effectFrame == 3) {
                                                    effectFrame = 0;
                                                } else {
                                                    ++effectFrame;
                                                }
                                            } else {
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 41, playerY - 21, 85, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u627e\u4e2a\u5de5\u5177,\u770b\u770b!!", playerX - 40,
                                                        playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            }
                                            break;

                                        // Type 2 needs no tool, so its effect is always drawn.
                                        case 2:
                                            dx = npcs[bumpedNpcIndex].x - 8 - cameraX;
                                            dy = npcs[bumpedNpcIndex].y - 12 - cameraY;
                                            x = -effectFrame * 32;
                                            images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                            g2.setColor(255);
                                            g2.fillRect(playerX - 31, playerY - 21, 60, 14);
                                            g2.setColor(16777215);
                                            g2.drawString("\u6211\u642c,\u6211\u642c....", playerX - 30, playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            if (effectFrame == 3) {
                                                effectFrame = 0;
                                            } else {
                                                ++effectFrame;
                                            }
                                            break;

                                        case 3:
                                            if (hasWeedKnife) {
                                                dx = npcs[bumpedNpcIndex].x - 8 - cameraX;
                                                dy = npcs[bumpedNpcIndex].y - 12 - cameraY;
                                                x = -effectFrame * 32;
                                                images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 90, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u53eb\u4f60\u957f\u5f97\u6bd4\u6211\u7f8e!",
                                                        playerX - 30, playerY - 20, Graphics.TOP | Graphics.LEFT);
                                                if (effectFrame == 3) {
                                                    effectFrame = 0;
                                                } else {
                                                    ++effectFrame;
                                                }
                                            } else {
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 74, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u5f97\u4e70\u628a\u5200\u53bb......", playerX - 30,
                                                        playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            }
                                            break;

                                        case 4:
                                            if (hasSpray) {
                                                dx = npcs[bumpedNpcIndex].x - 10 - cameraX;
                                                dy = npcs[bumpedNpcIndex].y - 12 - cameraY;
                                                x = -effectFrame * 32;
                                                images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 100, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u6211\u662f\u6bd5\u52a0\u7d22, \u563b\u563b",
                                                        playerX - 30, playerY - 20, Graphics.TOP | Graphics.LEFT);
                                                if (effectFrame == 3) {
                                                    effectFrame = 0;
                                                } else {
                                                    ++effectFrame;
                                                }
                                            } else {
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 76, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u7528\u55b7\u6f06\u8bd5\u8bd5......", playerX - 30,
                                                        playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            }
                                            break;

                                        // Type 5's box is 160 px wide, starting 46 px left of the
                                        // hero, so part of it may run off the 128 px screen.
                                        case 5:
                                            dx = npcs[bumpedNpcIndex].x - 11 - cameraX;
                                            dy = npcs[bumpedNpcIndex].y - 14 - cameraY;
                                            x = -effectFrame * 32;
                                            images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                            g2.setColor(255);
                                            g2.fillRect(playerX - 46, playerY - 21, 160, 14);
                                            g2.setColor(16777215);
                                            g2.drawString("\u7136\u7136,\u7b14\u8ba9\u5927\u54e5\u54e5\u7528\u4e00\u4e0b\u4e0b!",
                                                    playerX - 45, playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            if (effectFrame == 3) {
                                                effectFrame = 0;
                                            } else {
                                                ++effectFrame;
                                            }
                                            break;

                                        case 8:
                                            dx = npcs[bumpedNpcIndex].x - 5 - cameraX;
                                            dy = npcs[bumpedNpcIndex].y - 12 - cameraY;
                                            x = -effectFrame * 32;
                                            images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                            g2.setColor(255);
                                            g2.fillRect(playerX - 31, playerY - 21, 68, 14);
                                            g2.setColor(16777215);
                                            g2.drawString("\u501f\u6765\u6211\u9a91\u9a91!!!", playerX - 30, playerY - 20,
                                                    Graphics.TOP | Graphics.LEFT);
                                            if (effectFrame == 3) {
                                                effectFrame = 0;
                                            } else {
                                                ++effectFrame;
                                            }
                                            break;

                                        case 10:
                                            dx = npcs[bumpedNpcIndex].x - 9 - cameraX;
                                            dy = npcs[bumpedNpcIndex].y - 12 - cameraY;
                                            x = -effectFrame * 32;
                                            images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                            g2.setColor(255);
                                            g2.fillRect(playerX - 31, playerY - 21, 60, 14);
                                            g2.setColor(16777215);
                                            g2.drawString("\u6709\u5982\u795e\u52a9!!!", playerX - 30, playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            if (effectFrame == 3) {
                                                effectFrame = 0;
                                            } else {
                                                ++effectFrame;
                                            }
                                            break;

                                        case 11:
                                            if (hasSpray) {
                                                dx = npcs[bumpedNpcIndex].x - 9 - cameraX;
                                                dy = npcs[bumpedNpcIndex].y - 12 - cameraY;
                                                x = -effectFrame * 32;
                                                images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 76, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u884c\u4e3a\u827a\u672f, \u563b\u563b", playerX - 30,
                                                        playerY - 20, Graphics.TOP | Graphics.LEFT);
                                                if (effectFrame == 3) {
                                                    effectFrame = 0;
                                                } else {
                                                    ++effectFrame;
                                                }
                                            } else {
                                                g2.setColor(255);
                                                g2.fillRect(playerX - 31, playerY - 21, 76, 14);
                                                g2.setColor(16777215);
                                                g2.drawString("\u7528\u55b7\u6f06\u8bd5\u8bd5......", playerX - 30,
                                                        playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            }
                                            break;

                                        // Type 12's effect sits 8 px below the NPC's corner.
                                        case 12:
                                            dx = npcs[bumpedNpcIndex].x - 8 - cameraX;
                                            dy = npcs[bumpedNpcIndex].y + 8 - cameraY;
                                            x = -effectFrame * 32;
                                            images.drawClipped("destroy", x, 0, dx, dy, 32, 32, g2);
                                            g2.setColor(255);
                                            g2.fillRect(playerX - 31, playerY - 21, 76, 14);
                                            g2.setColor(16777215);
                                            g2.drawString("\u8c01\u8ba9\u4f60\u6bd4\u6211\u9ad8!!!", playerX - 30,
                                                    playerY - 20, Graphics.TOP | Graphics.LEFT);
                                            if (effectFrame == 3) {
                                                effectFrame = 0;
                                            } else {
                                                ++effectFrame;
                                            }
                                            break;

                                        default:
                                            break;
                                    }

                                    // progress bar: red is the full length, black the part already done
                                    actorCount = itemBarWidths[type] >> 1;
                                    // The red length is fixed by the type's threshold, and the
                                    // black length grows by one pixel every two ticks of work.
                                    g2.setColor(16711680);
                                    g2.fillRect(dx, dy, actorCount, 4);
                                    // For example, type 0 after 20 ticks shows red 50 >> 1 = 25
                                    // px, with the first 20 >> 1 = 10 px covered in black.
                                    actorCount = npcs[bumpedNpcIndex].level >> 1;
                                    g2.setColor(0);
                                    g2.fillRect(dx, dy, actorCount, 4);
                                }
                            } else if (isNearSpecialNpc && index == specialNpcIndex) {
                                // type picks both the speech and the bar length below.
                                type = npcs[specialNpcIndex].score;
                                g2.setColor(0);
                                switch (type) {
                                    case 6:
                                    case 7:
                                        // The speech box for special NPCs sits below the hero, at
                                        // playerY + 9.
                                        if (hasCandy) {
                                            g2.setColor(255);
                                            g2.fillRect(playerX - 36, playerY + 9, 90, 14);
                                            g2.setColor(16777215);
                                            g2.drawString("\u6211\u4e43\u8fbe\u82ac\u5947\u662f\u4e5f", playerX - 35,
                                                    playerY + 10, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        }
                                        g2.setColor(255);
                                        g2.fillRect(playerX - 51, playerY + 9, 114, 14);
                                        g2.setColor(16777215);
                                        g2.drawString("\u5411\u5c0f\u5b69\u501f\u652f\u7b14\u73a9\u73a9......",
                                                playerX - 50, playerY + 10, Graphics.TOP | Graphics.LEFT);
                                        break;

                                    case 9:
                                        // The hero is drawn again here facing down, with the rod
                                        // from the tool sheet above him, whatever pose his own
                                        // entry drew.
                                        if (hasPole) {
                                            images.drawClipped("hero_down", 0, 0, playerX, playerY, 11, 25, g2);
                                            dx = playerX + 5;
                                            // The rod rises 16, 18, 22 and then 26 px above the
                                            // hero as effectFrame cycles.
                                            switch (effectFrame) {
                                                case 0:
                                                    dy = playerY - 16;
                                                    break;
                                                case 1:
                                                    dy = playerY - 18;
                                                    break;
                                                case 2:
                                                    dy = playerY - 22;
                                                    break;
                                                case 3:
                                                    dy = playerY - 26;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            // The rod uses the same sheet cell as the type 30
                                            // pickup.
                                            images.drawClipped("tool", -64, 0, dx, dy, 7, 16, g2);
                                            if (effectFrame == 3) {
                                                effectFrame = 0;
                                            } else {
                                                ++effectFrame;
                                            }
                                            g2.setColor(255);
                                            g2.fillRect(playerX - 31, playerY + 9, 80, 14);
                                            g2.setColor(16777215);
                                            g2.drawString("\u8fc7\u5e74\u80fd\u5403\u9c7c\u4e86!!!", playerX - 30,
                                                    playerY + 10, Graphics.TOP | Graphics.LEFT);
                                            break;
                                        }
                                        g2.setColor(255);
                                        g2.fillRect(playerX - 51, playerY + 9, 126, 14);
                                        g2.setColor(16777215);
                                        g2.drawString("\u8981\u662f\u6709\u9c7c\u7aff\u7684\u8bdd\u5c31\u597d\u4e86?",
                                                playerX - 50, playerY + 10, Graphics.TOP | Graphics.LEFT);
                                        break;

                                    default:
                                        break;
                                }

                                // The bar sits 4 px above the NPC's corner.
                                dx = npcs[specialNpcIndex].x - cameraX;
                                dy = npcs[specialNpcIndex].y - cameraY - 4;
                                // Types 6, 7 and 9 all have 20 in itemBarWidths, so their red bar
                                // is 10 px.
                                actorCount = itemBarWidths[type] >> 1;
                                g2.setColor(16711680);
                                g2.fillRect(dx, dy, actorCount, 4);
                                actorCount = npcs[specialNpcIndex].level >> 1;
                                g2.setColor(0);
                                g2.fillRect(dx, dy, actorCount, 4);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        // Overlay tiles come after all sprites, so they cover any sprite beneath them.
        for (int slot = 0; slot < 52; slot++) {
            if (playBg[slot].visible) {
                type = playBg[slot].score;
                dx = playBg[slot].x - cameraX;
                dy = playBg[slot].y - cameraY;
                switch (type) {
                    // Types 40 to 46 pick bg_1 cells 16 px apart, from 0 to -96.
                    case 40:
                        images.drawClipped("bg_1", 0, 0, dx, dy, 16, 16, g2);
                        break;
                    case 41:
                        images.drawClipped("bg_1", -16, 0, dx, dy, 16, 16, g2);
                        break;
                    case 42:
                        images.drawClipped("bg_1", -32, 0, dx, dy, 16, 16, g2);
                        break;
                    case 43:
                        images.drawClipped("bg_1", -48, 0, dx, dy, 16, 16, g2);
                        break;
                    case 44:
                        images.drawClipped("bg_1", -64, 0, dx, dy, 16, 16, g2);
                        break;
                    case 45:
                        images.drawClipped("bg_1", -80, 0, dx, dy, 16, 16, g2);
                        break;
                    case 46:
                        images.drawClipped("bg_1", -96, 0, dx, dy, 16, 16, g2);
                        break;
                    default:
                        break;
                }
            }
        }

        // The HUD icons use cells past the ten 5 px digits of the number sheet, which start at 50.
        images.drawClipped("number", -50, 0, 2, 1, 6, 6, g2);
        // Finished tasks, up to two digits, at x 12.
        drawNumber(g2, completedTasks, 2, 12, 1, numberBuffer);
        images.drawClipped("number", -62, 0, 19, 1, 3, 6, g2);
        // The target, up to two digits, at x 24, 2 px lower than the count.
        drawNumber(g2, levelTargets[level], 2, 24, 3, numberBuffer);
        images.drawClipped("number", -56, 0, 40, 1, 6, 6, g2);
        // The first clock digit counts whole 600-tick units, so timeLeft 2950 shows 4.
        dx = timeLeft / 600;
        drawNumber(g2, dx, 1, 50, 1, numberBuffer);
        // A 1 x 3 mark from the number sheet separates the two parts of the clock.
        images.drawClipped("number", -65, 0, 59, 1, 1, 3, g2);
        // The second part of the clock shows the remainder scaled to two digits, so 600 ticks fill
        // one count of the first digit.
        timeRemainder = timeLeft % 600;
        // A remainder of 100 or more shows its first two digits (550 shows as 55); smaller
        // remainders start with a 0.
        if (timeRemainder >= 100) {
            drawNumber(g2, timeRemainder, 2, 62, 1, numberBuffer);
        } else if (timeRemainder >= 10) {
            // For 75 this draws 0 and then the first digit of 75, giving 07.
            drawNumber(g2, 0, 1, 62, 1, numberBuffer);
            drawNumber(g2, timeRemainder, 1, 67, 1, numberBuffer);
        } else {
            // Below 10 the remainder shows as 00.
            drawNumber(g2, 0, 1, 62, 1, numberBuffer);
            drawNumber(g2, 0, 1, 67, 1, numberBuffer);
        }

        // The money figure follows its icon.
        images.drawClipped("child", 0, 0, 100, 0, 8, 11, g2);
        // drawNumber keeps the first three characters, so 1000 would show as 100.
        drawNumber(g2, money, 3, 111, 2, numberBuffer);
        // Item bar along the bottom, y 112 to 128. Each held item gets a blue box with its icon at
        // a fixed x, whether or not the items to its left are shown.
        if (hasHammer) {
            g2.setColor(255);
            g2.fillRect(7, 112, 20, 16);
            g2.setColor(0);
            g2.drawRect(7, 112, 20, 16);
            images.drawClipped("tool", -22, 0, 9, 112, 15, 16, g2);
        }

        if (hasPole) {
            g2.setColor(255);
            g2.fillRect(27, 112, 10, 16);
            g2.setColor(0);
            g2.drawRect(27, 112, 10, 16);
            images.drawClipped("tool", -64, 0, 28, 113, 7, 16, g2);
        }

        if (bicycleCount > 0) {
            g2.setColor(255);
            g2.fillRect(37, 112, 22, 16);
            g2.setColor(0);
            g2.drawRect(37, 112, 22, 16);
            images.drawClipped("tool", 0, 0, 37, 112, 22, 16, g2);
        }

        if (hasSpray) {
            g2.setColor(255);
            g2.fillRect(59, 112, 12, 16);
            g2.setColor(0);
            g2.drawRect(59, 112, 12, 16);
            images.drawClipped("tool", -37, 0, 61, 113, 8, 16, g2);
        }

        if (fishCount > 0) {
            g2.setColor(255);
            g2.fillRect(73, 112, 14, 16);
            g2.setColor(0);
            g2.drawRect(73, 112, 14, 16);
            images.drawClipped("tool", -55, 0, 74, 112, 9, 16, g2);
        }

        if (hasWeedKnife) {
            g2.setColor(255);
            g2.fillRect(87, 112, 14, 16);
            g2.setColor(0);
            g2.drawRect(87, 112, 14, 16);
            images.drawClipped("tool", -45, 0, 89, 112, 9, 16, g2);
        }

        if (hasCandy) {
            g2.setColor(255);
            g2.fillRect(101, 112, 14, 16);
            g2.setColor(0);
            g2.drawRect(101, 112, 14, 16);
            images.drawClipped("tool", -71, 0, 103, 114, 11, 16, g2);
        }

        // The shop panel covers the play screen. Its rows are spray, knife, bicycle, fish and
        // leave, in the order keyPressed handles them.
        if (shopOpen) {
            g2.setColor(6535423);
            g2.fillRoundRect(22, 7, 84, 120, 2, 2);
            g2.setColor(267386880);
            g2.drawString("\u5e97\u94fa", 24, 8, Graphics.TOP | Graphics.LEFT);
            g2.drawString("\u6770\u514b\u68ee", 24, 63, Graphics.TOP | Graphics.LEFT);
            g2.setColor(16711680);
            // The red highlight follows shopItem. The gap between y 40 and y 75 leaves room for
            // the middle label at y 63.
            switch (shopItem) {
                case 0:
                    g2.fillRoundRect(25, 25, 78, 15, 2, 4);
                    break;
                case 1:
                    g2.fillRoundRect(25, 40, 78, 15, 2, 4);
                    break;
                case 2:
                    g2.fillRoundRect(25, 75, 78, 15, 2, 4);
                    break;
                case 3:
                    g2.fillRoundRect(25, 90, 78, 15, 2, 4);
                    break;
                case 4:
                    g2.fillRoundRect(25, 110, 78, 15, 2, 4);
                    break;
                default:
                    break;
            }

            g2.setColor(16777215);
            // Prices in the labels match the amounts keyPressed charges and pays.
            g2.drawString("\u55b7\u6f06        100", 30, 27, Graphics.TOP | Graphics.LEFT);
            g2.drawString("\u9664\u8349\u5200      50", 30, 42, Graphics.TOP | Graphics.LEFT);
            g2.drawString("[" + bicycleCount + "] \u81ea\u884c\u8f66  100", 30, 77, Graphics.TOP | Graphics.LEFT);
            g2.drawString("[" + fishCount + "] \u54b8\u9c7c       50", 30, 92, Graphics.TOP | Graphics.LEFT);
            g2.drawString("       \u79bb\u5f00    ", 30, 112, Graphics.TOP | Graphics.LEFT);
        }

        // The inventory panel is drawn last, over the shop when both are open.
        if (!showInventory) {
            return;
        }

        g2.setColor(13473485);
        // The panel height fits panelHeights[level] lines of 13 px plus 4, so on level 0 it is 56
        // px.
        g2.fillRoundRect(16, 5, 96, panelHeights[level] * 13 + 4, 2, 2);
        g2.setColor(16711680);
        // lineY starts 2 px below the panel top and moves down only for listed kinds.
        lineY = 7;
        // Only kinds with tasks left are listed, so finished kinds drop out and the lines below
        // move up.
        if (trashCount > 0) {
            g2.drawString("\u70e7\u5783\u573e\u7bb1  ----  " + trashCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (tagCount > 0) {
            g2.drawString("\u7838\u8def\u6807\u724c  ----  " + tagCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (flowerCount > 0) {
            g2.drawString("\u6bc1\u574f\u82b1\u8349  ----  " + flowerCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (burnedCarCount > 0) {
            g2.drawString("\u711a\u70e7\u6c7d\u8f66  ----  " + burnedCarCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (brokenLampCount > 0) {
            g2.drawString("\u6bc1\u574f\u8def\u706f  ----  " + brokenLampCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (catDyeCount > 0) {
            g2.drawString("\u732b\u72d7\u67d3\u8272  ----  " + catDyeCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (childCount > 0) {
            g2.drawString("\u6b3a\u8d1f\u5c0f\u5b69  ----  " + childCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (chaosCount > 0) {
            g2.drawString("\u80e1\u4e71\u6d82\u9e26  ----  " + chaosCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (signCount > 0) {
            g2.drawString("\u7838\u574f\u62db\u724c  ----  " + signCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (stolenFishCount > 0) {
            g2.drawString("\u5077\u62ff\u54b8\u9c7c  ----  " + stolenFishCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            lineY += 13;
        }

        if (stolenBikeCount > 0) {
            g2.drawString("\u5077\u81ea\u884c\u8f66  ----  " + stolenBikeCount, 18, lineY, Graphics.TOP | Graphics.LEFT);
            // The last line steps 12 px, not 13, but nothing is drawn after it.
            lineY += 12;
        }
    }

    /**
     * Shows the end-of-level line for 21 ticks. It then stops the music, raises level and returns
     * STAGE_LOAD_1, whose entry through applyStage runs initLevel for the new level.
     */
    private int tickNextLevel() {
        int newStage = -1;
        // The counter started at 0, because LOAD_2 reset it and play does not touch it.
        if (stageTicks == 20) {
            stageTicks = 0;
            // stop is called whatever the sound mode, which is why sound must be set before play
            // ends.
            sound.stop();
            ++level;
            newStage = STAGE_LOAD_1;
        } else {
            ++stageTicks;
        }

        return newStage;
    }

    /**
     * Shows the end-of-day lines for 21 ticks and then returns 3. level, money and nextStage are
     * left as they are.
     */
    private int tickFinishDay() {
        int newStage = -1;
        if (stageTicks == 20) {
            stageTicks = 0;
            sound.stop();
            // 3 is not above 40, so update hands it back to the caller unchanged.
            newStage = 3;
        } else {
            ++stageTicks;
        }

        return newStage;
    }

    /**
     * Shows the final line for 21 ticks, then resets to level 0 and the title before returning 3
     * to the caller.
     */
    private int tickFinishGame() {
        int newStage = -1;
        if (stageTicks == 20) {
            stageTicks = 0;
            sound.stop();
            // resetGame sets stage to -1 and nextStage to STAGE_LOAD_1, so after this tick paint
            // shows the title and the next applyStage starts a new game.
            resetGame();
            // update passes 3 to its caller, like tickFinishDay does.
            newStage = 3;
        } else {
            ++stageTicks;
        }

        return newStage;
    }

    /**
     * Supplies the sound object that the intro, play and end stages use.
     */
    public void setSound(Sound sound) {
        this.sound = sound;
    }

    /**
     * A box test by centre distance. Two boxes overlap when, on each axis, their centres are
     * closer than half their summed sizes.
     */
    private boolean overlaps(int aX, int aY, int aWidth, int aHeight, int bX,
                             int bY, int bWidth, int bHeight) {
        // The test is strict, so boxes that only share an edge do not overlap. x 0 width 10 and x
        // 10 width 10 have centres 5 and 15, 10 apart, and (10 + 10) >> 1 is 10. Odd sizes are
        // halved with >>, which rounds down.
        return Math.abs((bX + (bWidth >> 1)) - (aX + (aWidth >> 1))) < (aWidth + bWidth >> 1)
                && Math.abs((bY + (bHeight >> 1)) - (aY + (aHeight >> 1))) < (aHeight + bHeight >> 1);
    }

    // quicksort by y so that lower objects are drawn over higher ones
    private void sortDrawQueue(Rect[] queue, int low, int high) {
        // Sorts queue[low..high] in place by width, ascending. Empty and one-entry ranges return at
        // once, and two entries are swapped directly.
        Rect swap;

        // Ranges of zero or one entry need no work; this also ends the recursion.
        if ((high - low) <= 0) {
            return;
        }

        // Two entries are ordered with one comparison, with no partition step.
        if ((high - low) == 1) {
            if (queue[high].width < queue[low].width) {
                swap = queue[low];
                queue[low] = queue[high];
                queue[high] = swap;
            }

            return;
        }

        // The middle entry is the pivot and is parked at low during partitioning. Because of that,
        // the downward scan below always stops at low at the latest.
        int left = low + high >> 1;
        Rect pivot = queue[left];
        queue[left] = queue[low];
        queue[low] = pivot;
        // Partitioning runs over low + 1 to high, with the pivot waiting at low.
        left = low + 1;

        // Example: widths 48, 32, 16. The pivot 32 is swapped to the front, giving 32, 48, 16. The
        // scans stop at 48 and 16 and swap them, giving 32, 16, 48. The next pass meets with right
        // at 1, and the pivot lands there: 16, 32, 48.
        int right = high;
        while (true) {
            // left moves past entries not above the pivot. The left <= right test keeps it from
            // running past the range.
            if ((left <= right) && (queue[left].width <= pivot.width)) {
                ++left;
                continue;
            }

            while (pivot.width < queue[right].width) {
                --right;
            }

            // An entry above the pivot on the left swaps with one not above it on the right, and
            // the scan goes on.
            if (left < right) {
                swap = queue[left];
                queue[left] = queue[right];
                queue[right] = swap;
            }

            // The pivot moves to its final slot, index right. Recursion covers only sides with two
            // or more entries.
            if (left >= right) {
                // The entry at right is not above the pivot, so it can take the pivot's old place
                // at low.
                queue[low] = queue[right];
                queue[right] = pivot;

                if (low < (right - 1)) {
                    sortDrawQueue(queue, low, right - 1);
                }

                if ((right + 1) < high) {
                    sortDrawQueue(queue, right + 1, high);
                }

                return;
            }
        }
    }

    // looks up where the tile for a map cell sits in the "bg" image
    private void initTile(int tile) {
        // Codes with no case keep the default 0 offsets. For example, code 76 gives (-64, -48),
        // the cell 64 px across and 48 px down in the bg sheet.
        tileCode = map[tile];
        switch (tileCode) {
            // Codes 1 to 26 are walkable tiles.
            case 1:
                tileOffsetsX[tile] = 0;
                tileOffsetsY[tile] = 0;
                break;
            case 2:
                tileOffsetsX[tile] = -16;
                tileOffsetsY[tile] = 0;
                break;
            case 3:
                tileOffsetsX[tile] = -32;
                tileOffsetsY[tile] = 0;
                break;
            case 4:
                tileOffsetsX[tile] = -48;
                tileOffsetsY[tile] = 0;
                break;
            case 5:
                tileOffsetsX[tile] = -64;
                tileOffsetsY[tile] = 0;
                break;
            case 6:
                tileOffsetsX[tile] = -80;
                tileOffsetsY[tile] = 0;
                break;
            case 7:
                tileOffsetsX[tile] = -64;
                tileOffsetsY[tile] = -16;
                break;
            case 8:
                tileOffsetsX[tile] = -80;
                tileOffsetsY[tile] = -16;
                break;
            case 9:
                tileOffsetsX[tile] = -112;
                tileOffsetsY[tile] = -64;
                break;
            case 10:
                tileOffsetsX[tile] = -128;
                tileOffsetsY[tile] = -64;
                break;
            case 11:
                tileOffsetsX[tile] = 0;
                tileOffsetsY[tile] = -80;
                break;
            case 12:
                tileOffsetsX[tile] = -48;
                tileOffsetsY[tile] = -64;
                break;
            case 13:
                tileOffsetsX[tile] = -64;
                tileOffsetsY[tile] = -64;
                break;
            case 14:
                tileOffsetsX[tile] = -80;
                tileOffsetsY[tile] = -64;
                break;
            case 15:
                tileOffsetsX[tile] = -96;
                tileOffsetsY[tile] = -64;
                break;
            case 16:
                tileOffsetsX[tile] = -96;
                tileOffsetsY[tile] = -16;
                break;
            case 17:
                tileOffsetsX[tile] = -144;
                tileOffsetsY[tile] = -16;
                break;
            case 18:
                tileOffsetsX[tile] = -144;
                tileOffsetsY[tile] = -48;
                break;
            case 19:
                tileOffsetsX[tile] = -144;
                tileOffsetsY[tile] = -80;
                break;
            case 20:
                tileOffsetsX[tile] = 0;
                tileOffsetsY[tile] = -96;
                break;
            case 21:
                tileOffsetsX[tile] = -16;
                tileOffsetsY[tile] = -96;
                break;
            case 22:
                tileOffsetsX[tile] = -32;
                tileOffsetsY[tile] = -96;
                break;
            case 23:
                tileOffsetsX[tile] = -112;
                tileOffsetsY[tile] = -96;
                break;
            case 24:
                tileOffsetsX[tile] = -128;
                tileOffsetsY[tile] = -96;
                break;
            case 25:
                tileOffsetsX[tile] = -80;
                tileOffsetsY[tile] = -80;
                break;
            case 26:
                tileOffsetsX[tile] = -96;
                tileOffsetsY[tile] = -80;
                break;
            // Codes 50 and above are the tiles that block movement.
            case 50:
                tileOffsetsX[tile] = 0;
                tileOffsetsY[tile] = -16;
                break;
            case 51:
                tileOffsetsX[tile] = 0;
                tileOffsetsY[tile] = -32;
                break;
            case 52:
                tileOffsetsX[tile] = -16;
                tileOffsetsY[tile] = -32;
                break;
            case 53:
                tileOffsetsX[tile] = -32;
                tileOffsetsY[tile] = -32;
                break;
            case 54:
                tileOffsetsX[tile] = 0;
                tileOffsetsY[tile] = -48;
                break;
            case 55:
                tileOffsetsX[tile] = -16;
                tileOffsetsY[tile] = -48;
                break;
            case 56:
                tileOffsetsX[tile] = -32;
                tileOffsetsY[tile] = -48;
                break;
            case 57:
                tileOffsetsX[tile] = 0;
                tileOffsetsY[tile] = -64;
                break;
            case 58:
                tileOffsetsX[tile] = -16;
                tileOffsetsY[tile] = -64;
                break;
            case 59:
                tileOffsetsX[tile] = -32;
                tileOffsetsY[tile] = -64;
                break;
            case 60:
                tileOffsetsX[tile] = -16;
                tileOffsetsY[tile] = -16;
                break;
            case 61:
                tileOffsetsX[tile] = -32;
                tileOffsetsY[tile] = -16;
                break;
            case 62:
                tileOffsetsX[tile] = -48;
                tileOffsetsY[tile] = -16;
                break;
            case 63:
                tileOffsetsX[tile] = -112;
                tileOffsetsY[tile] = 0;
                break;
            case 64:
                tileOffsetsX[tile] = -128;
                tileOffsetsY[tile] = 0;
                break;
            case 65:
                tileOffsetsX[tile] = -112;
                tileOffsetsY[tile] = -16;
                break;
            case 66:
                tileOffsetsX[tile] = -128;
                tileOffsetsY[tile] = -16;
                break;
            case 67:
                tileOffsetsX[tile] = -112;
                tileOffsetsY[tile] = -32;
                break;
            case 68:
                tileOffsetsX[tile] = -128;
                tileOffsetsY[tile] = -32;
                break;
            case 69:
                tileOffsetsX[tile] = -112;
                tileOffsetsY[tile] = -48;
                break;
            case 70:
                tileOffsetsX[tile] = -128;
                tileOffsetsY[tile] = -48;
                break;
            case 71:
                tileOffsetsX[tile] = -48;
                tileOffsetsY[tile] = -32;
                break;
            case 72:
                tileOffsetsX[tile] = -64;
                tileOffsetsY[tile] = -32;
                break;
            case 73:
                tileOffsetsX[tile] = -80;
                tileOffsetsY[tile] = -32;
                break;
            case 74:
                tileOffsetsX[tile] = -96;
                tileOffsetsY[tile] = -32;
                break;
            case 75:
                tileOffsetsX[tile] = -48;
                tileOffsetsY[tile] = -48;
                break;
            case 76:
                tileOffsetsX[tile] = -64;
                tileOffsetsY[tile] = -48;
                break;
            case 77:
                tileOffsetsX[tile] = -80;
                tileOffsetsY[tile] = -48;
                break;
            case 78:
                tileOffsetsX[tile] = -96;
                tileOffsetsY[tile] = -48;
                break;
            case 79:
                tileOffsetsX[tile] = -112;
                tileOffsetsY[tile] = -80;
                break;
            case 80:
                tileOffsetsX[tile] = -128;
                tileOffsetsY[tile] = -80;
                break;
            case 81:
                tileOffsetsX[tile] = -80;
                tileOffsetsY[tile] = -96;
                break;
            case 82:
                tileOffsetsX[tile] = -96;
                tileOffsetsY[tile] = -96;
                break;
            case 85:
                tileOffsetsX[tile] = -16;
                tileOffsetsY[tile] = -80;
                break;
            case 86:
                tileOffsetsX[tile] = -32;
                tileOffsetsY[tile] = -80;
                break;
            case 87:
                tileOffsetsX[tile] = -48;
                tileOffsetsY[tile] = -80;
                break;
            case 88:
                tileOffsetsX[tile] = -64;
                tileOffsetsY[tile] = -80;
                break;
            // Code 91 is the pool tile that the movement code reads.
            case 91:
                tileOffsetsX[tile] = -96;
                tileOffsetsY[tile] = 0;
                break;
            case 92:
                tileOffsetsX[tile] = -64;
                tileOffsetsY[tile] = -96;
                break;
            case 93:
                tileOffsetsX[tile] = -144;
                tileOffsetsY[tile] = 0;
                break;
            case 94:
                tileOffsetsX[tile] = -144;
                tileOffsetsY[tile] = -32;
                break;
            case 95:
                tileOffsetsX[tile] = -144;
                tileOffsetsY[tile] = -64;
                break;
            case 96:
                tileOffsetsX[tile] = -144;
                tileOffsetsY[tile] = -96;
                break;
            case 97:
                tileOffsetsX[tile] = -48;
                tileOffsetsY[tile] = -96;
                break;
            default:
                break;
        }
    }

    /**
     * Draws count tiles of one map row, left to right from column, 16 px apart starting at x =
     * left.
     */
    private void drawTileRow(Graphics g2, int row, int column, int count, int left, int top) {
        int drawX = left;
        // The index only increments, so column + count must stay within the 35 cells of the row.
        // viewColumn 26 with nine columns ends at column 34.
        tileIndex = row * 35 + column;
        for (int tile = 0; tile < count; tile++) {
            tileSrcX = tileOffsetsX[tileIndex];
            tileSrcY = tileOffsetsY[tileIndex];
            // Each tile is a 16 x 16 cell of the bg sheet at the offsets initTile chose.
            images.drawClipped("bg", tileSrcX, tileSrcY, drawX, top, 16, 16, g2);
            drawX += 16;
            tileIndex++;
        }
    }

    /**
     * One 2 px villager step up, undone with false on any hit. Unlike the hero's step, it tests
     * every object whether visible or not, and it never scrolls the view. It overwrites the shared
     * scratch fields dx, dy, x, y, type, actorCount, playerRow and playerCol.
     */
    private boolean tryMoveUp(PlayerState actor) {
        // The step is applied first so the tests below see the new position.
        actor.y -= 2;
        dx = actor.x;
        dy = actor.y + 6;
        // All 15 items are tested, not only visible ones, so villagers collide with items off
        // screen.
        for (int ii = 0; ii < 15; ii++) {
            type = playground[ii].score;
            x = playground[ii].x;
            switch (type) {
                case 21:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                    break;
                case 22:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                    break;
                case 24:
                    y = playground[ii].y + 7;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                    break;
                case 25:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                    break;
                case 26:
                    x += 10;
                    y = playground[ii].y + 11;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                    break;
                default:
                    break;
            }
            // The first hit undoes the step and returns false; the caller then tries its next
            // direction.
            if (villagerHitsPlayground) {
                actor.y += 2;
                return false;
            }
        }
        // Props are tested only when no playground item blocked.
        if (!villagerHitsPlayground) {
            actorCount = propCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                type = activeProps[ii].score;
                x = activeProps[ii].x;
                switch (type) {
                    case 20:
                        y = activeProps[ii].y + 4;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 23:
                        y = activeProps[ii].y + 7;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                        break;
                    case 27:
                        y = activeProps[ii].y + 3;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                        break;
                    case 28:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 29:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    default:
                        break;
                }
                if (villagerHitsProp) {
                    actor.y += 2;
                    return false;
                }
            }
        }
        // NPCs come last among the objects. Types 6, 7 and 9 have no case, so they never stop a
        // villager.
        if (!villagerHitsPlayground && !villagerHitsProp) {
            actorCount = npcCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                // Taken pickups and finished bikes and fish have been moved off the map, so they
                // cannot stop a villager either.
                type = npcs[ii].score;
                x = npcs[ii].x;
                switch (type) {
                    case 0:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 1:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    case 2:
                        y = npcs[ii].y + 3;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                        break;
                    case 3:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                        break;
                    case 4:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                        break;
                    case 5:
                        y = npcs[ii].y + 2;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                        break;
                    case 8:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                        break;
                    case 10:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 11:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                        break;
                    case 12:
                        y = npcs[ii].y + 12;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                        break;
                    case 30:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                        break;
                    case 34:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                        break;
                    default:
                        break;
                }
                if (villagerHitsNpc) {
                    actor.y += 2;
                    return false;
                }
            }
        }
        // The map is tested only after every object let the step through.
        if (!villagerHitsPlayground && !villagerHitsProp && !villagerHitsNpc) {
            playerCol = actor.x + 10 >> 4;
            // Same tile rule as the hero's: the new top row under the stored column and under
            // (x + 10) >> 4 must both be below 50.
            playerRow = actor.y >> 4;
            // level stores the villager's top row, as for the hero, so this test runs on each step
            // up.
            if (playerRow <= actor.level) {
                dx = playerRow * 35 + actor.column;
                x = playerRow * 35 + playerCol;
                if (map[dx] >= 50 || map[x] >= 50) {
                    actor.y += 2;
                    return false;
                }
                // The new top row is kept only once both top tiles are walkable.
                actor.level = playerRow;
            }
        }
        // true leaves the 2 px step in place.
        return true;
    }

    /**
     * One 2 px villager step left, undone with false on any hit. The tile test uses the left-edge
     * column at the stored top row and at the foot row, as the hero's does.
     */
    private boolean tryMoveLeft(PlayerState actor) {
        actor.x -= 2;
        dx = actor.x;
        dy = actor.y + 6;
        for (int ii = 0; ii < 15; ii++) {
            type = playground[ii].score;
            x = playground[ii].x;
            switch (type) {
                case 21:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                    break;
                case 22:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                    break;
                case 24:
                    y = playground[ii].y + 7;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                    break;
                case 25:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                    break;
                case 26:
                    x += 10;
                    y = playground[ii].y + 11;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                    break;
                default:
                    break;
            }
            if (villagerHitsPlayground) {
                actor.x += 2;
                return false;
            }
        }
        if (!villagerHitsPlayground) {
            actorCount = propCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                type = activeProps[ii].score;
                x = activeProps[ii].x;
                switch (type) {
                    case 20:
                        y = activeProps[ii].y + 4;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 23:
                        y = activeProps[ii].y + 7;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                        break;
                    case 27:
                        y = activeProps[ii].y + 3;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                        break;
                    case 28:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 29:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    default:
                        break;
                }
                if (villagerHitsProp) {
                    actor.x += 2;
                    return false;
                }
            }
        }
        if (!villagerHitsPlayground && !villagerHitsProp) {
            actorCount = npcCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                type = npcs[ii].score;
                x = npcs[ii].x;
                switch (type) {
                    case 0:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 1:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    case 2:
                        y = npcs[ii].y + 3;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                        break;
                    case 3:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                        break;
                    case 4:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                        break;
                    case 5:
                        y = npcs[ii].y + 2;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                        break;
                    case 8:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                        break;
                    case 10:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 11:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                        break;
                    case 12:
                        y = npcs[ii].y + 12;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                        break;
                    case 30:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                        break;
                    case 34:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                        break;
                    default:
                        break;
                }
                if (villagerHitsNpc) {
                    actor.x += 2;
                    return false;
                }
            }
        }
        // The map is tested only after every object let the step through.
        if (!villagerHitsPlayground && !villagerHitsProp && !villagerHitsNpc) {
            // The left edge's column; x 30 gives 30 >> 4 = 1.
            playerCol = actor.x >> 4;
            playerRow = actor.y + 24 >> 4;
            // As for the hero, this runs whenever the left edge is in or left of the stored
            // column.
            if (playerCol <= actor.column) {
                dx = actor.level * 35 + playerCol;
                x = playerRow * 35 + playerCol;
                if (map[dx] >= 50 || map[x] >= 50) {
                    actor.x += 2;
                    return false;
                }
                // column keeps the left-edge column that was tested.
                actor.column = playerCol;
            }
        }
        // true leaves the step in place.
        return true;
    }

    /**
     * One 2 px villager step down, undone with false on any hit. The tile test uses the foot row,
     * y + 24.
     */
    private boolean tryMoveDown(PlayerState actor) {
        // The step is applied first so the tests below see the new position.
        actor.y += 2;
        dx = actor.x;
        dy = actor.y + 6;
        for (int ii = 0; ii < 15; ii++) {
            type = playground[ii].score;
            x = playground[ii].x;
            switch (type) {
                case 21:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                    break;
                case 22:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                    break;
                case 24:
                    y = playground[ii].y + 7;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                    break;
                case 25:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                    break;
                case 26:
                    x += 10;
                    y = playground[ii].y + 11;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                    break;
                default:
                    break;
            }
            if (villagerHitsPlayground) {
                actor.y -= 2;
                return false;
            }
        }
        if (!villagerHitsPlayground) {
            actorCount = propCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                type = activeProps[ii].score;
                x = activeProps[ii].x;
                switch (type) {
                    case 20:
                        y = activeProps[ii].y + 4;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 23:
                        y = activeProps[ii].y + 7;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                        break;
                    case 27:
                        y = activeProps[ii].y + 3;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                        break;
                    case 28:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 29:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    default:
                        break;
                }
                if (villagerHitsProp) {
                    actor.y -= 2;
                    return false;
                }
            }
        }
        // NPCs are tested only when no playground item or prop blocked.
        if (!villagerHitsPlayground && !villagerHitsProp) {
            actorCount = npcCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                type = npcs[ii].score;
                x = npcs[ii].x;
                switch (type) {
                    case 0:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 1:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    case 2:
                        y = npcs[ii].y + 3;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                        break;
                    case 3:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                        break;
                    case 4:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                        break;
                    case 5:
                        y = npcs[ii].y + 2;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                        break;
                    case 8:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                        break;
                    case 10:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 11:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                        break;
                    case 12:
                        y = npcs[ii].y + 12;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                        break;
                    case 30:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                        break;
                    case 34:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                        break;
                    default:
                        break;
                }
                if (villagerHitsNpc) {
                    actor.y -= 2;
                    return false;
                }
            }
            // The map is tested only after every object let the step through.
            if (!villagerHitsPlayground && !villagerHitsProp && !villagerHitsNpc) {
                playerCol = actor.x + 10 >> 4;
                playerRow = actor.y + 24 >> 4;
                // The foot row is below the stored top row, so this test runs on each step down
                // that no object stopped.
                if (playerRow > actor.level) {
                    dx = playerRow * 35 + actor.column;
                    x = playerRow * 35 + playerCol;
                    if (map[dx] >= 50 || map[x] >= 50) {
                        actor.y -= 2;
                        return false;
                    }
                    // As for the hero, level stores the top row, y >> 4, although the foot row was
                    // tested.
                    actor.level = actor.y >> 4;
                }
            }
        }
        // true leaves the step in place.
        return true;
    }

    /**
     * One 2 px villager step right, undone with false on any hit. The tile test uses the column
     * under x + 10 at the stored top row and at the foot row.
     */
    private boolean tryMoveRight(PlayerState actor) {
        // The step is applied first so the tests below see the new position.
        actor.x += 2;
        dx = actor.x;
        dy = actor.y + 6;
        for (int ii = 0; ii < 15; ii++) {
            type = playground[ii].score;
            x = playground[ii].x;
            switch (type) {
                case 21:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 32, 7);
                    break;
                case 22:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 7);
                    break;
                case 24:
                    y = playground[ii].y + 7;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 26, 15);
                    break;
                case 25:
                    y = playground[ii].y + 3;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 14, 6);
                    break;
                case 26:
                    x += 10;
                    y = playground[ii].y + 11;
                    villagerHitsPlayground = overlaps(dx, dy, 11, 12, x, y, 20, 23);
                    break;
                default:
                    break;
            }
            if (villagerHitsPlayground) {
                actor.x -= 2;
                return false;
            }
        }
        if (!villagerHitsPlayground) {
            actorCount = propCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                type = activeProps[ii].score;
                x = activeProps[ii].x;
                switch (type) {
                    case 20:
                        y = activeProps[ii].y + 4;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 23:
                        y = activeProps[ii].y + 7;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 28, 14);
                        break;
                    case 27:
                        y = activeProps[ii].y + 3;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 17, 6);
                        break;
                    case 28:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 29:
                        y = activeProps[ii].y + 5;
                        villagerHitsProp = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    default:
                        break;
                }
                if (villagerHitsProp) {
                    actor.x -= 2;
                    return false;
                }
            }
        }
        if (!villagerHitsPlayground && !villagerHitsProp) {
            actorCount = npcCounts[level];
            for (int ii = 0; ii < actorCount; ii++) {
                type = npcs[ii].score;
                x = npcs[ii].x;
                switch (type) {
                    case 0:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 32, 10);
                        break;
                    case 1:
                        y = npcs[ii].y + 5;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 11);
                        break;
                    case 2:
                        y = npcs[ii].y + 3;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 7);
                        break;
                    case 3:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 8);
                        break;
                    case 4:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 12, 8);
                        break;
                    case 5:
                        y = npcs[ii].y + 2;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 9, 5);
                        break;
                    case 8:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 22, 8);
                        break;
                    case 10:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 13, 8);
                        break;
                    case 11:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 14, 8);
                        break;
                    case 12:
                        y = npcs[ii].y + 12;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 16, 24);
                        break;
                    case 30:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 7, 8);
                        break;
                    case 34:
                        y = npcs[ii].y + 4;
                        villagerHitsNpc = overlaps(dx, dy, 11, 12, x, y, 15, 8);
                        break;
                    default:
                        break;
                }
                if (villagerHitsNpc) {
                    actor.x -= 2;
                    return false;
                }
            }
        }
        // The map is tested only after every object let the step through.
        if (!villagerHitsPlayground && !villagerHitsProp && !villagerHitsNpc) {
            playerCol = actor.x + 10 >> 4;
            playerRow = actor.y + 24 >> 4;
            // The right-edge column is never left of the stored left-edge column, so this test
            // runs on each step right.
            if (playerCol >= actor.column) {
                dx = actor.level * 35 + playerCol;
                x = playerRow * 35 + playerCol;
                if (map[dx] >= 50 || map[x] >= 50) {
                    actor.x -= 2;
                    return false;
                }
                // column keeps the left-edge column, x >> 4, although the right edge was tested.
                actor.column = actor.x >> 4;
            }
        }
        return true;
    }

    // draws at most maxDigits digits of value with the "number" sprites
    private void drawNumber(Graphics g2, int value, int maxDigits, int left, int top, StringBuffer buffer) {
        // The shared buffer is emptied first, so digits from the previous call do not remain.
        buffer.delete(0, buffer.length());
        buffer.append(value);
        int length = buffer.length();
        // Truncation keeps the leading digits: 550 with maxDigits 2 draws 5 and 5.
        if (length > maxDigits) {
            length = maxDigits;
        }
        // Digits are laid out 5 px apart starting at left.
        int drawX = left;
        for (int digit = 0; digit < length; digit++) {
            // Digit d uses the 5 x 6 cell at -5 * d in the number sheet. Any other character, such
            // as a minus sign, matches no case and draws nothing but still takes 5 px.
            switch (buffer.charAt(digit)) {
                case '0':
                    images.drawClipped("number", 0, 0, drawX, top, 5, 6, g2);
                    break;
                case '1':
                    images.drawClipped("number", -5, 0, drawX, top, 5, 6, g2);
                    break;
                case '2':
                    images.drawClipped("number", -10, 0, drawX, top, 5, 6, g2);
                    break;
                case '3':
                    images.drawClipped("number", -15, 0, drawX, top, 5, 6, g2);
                    break;
                case '4':
                    images.drawClipped("number", -20, 0, drawX, top, 5, 6, g2);
                    break;
                case '5':
                    images.drawClipped("number", -25, 0, drawX, top, 5, 6, g2);
                    break;
                case '6':
                    images.drawClipped("number", -30, 0, drawX, top, 5, 6, g2);
                    break;
                case '7':
                    images.drawClipped("number", -35, 0, drawX, top, 5, 6, g2);
                    break;
                case '8':
                    images.drawClipped("number", -40, 0, drawX, top, 5, 6, g2);
                    break;
                case '9':
                    images.drawClipped("number", -45, 0, drawX, top, 5, 6, g2);
                    break;
                default:
                    break;
            }
            // The position advances for every character, drawn or not.
            drawX += 5;
        }
    }
}
