/*
 * Drives a full-screen game through numbered states (logo, company screen, title, main menu, play,
 * settings, help, about and exit) with a loop that runs about every 100 ms on its own thread. Each
 * frame, updateState runs the one-time setup for a newly requested state, then advanceState runs
 * the per-frame step of the state already set up. Then paint draws it. Key events and the help
 * form's command are routed by previousState and only write a new value into state, which the next
 * frame picks up. The key and sound settings in gameSettings are read from record slot 1 of the
 * "DataSet" store when the title starts and written back on exit. The scene receives them on every
 * key event and update.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.StringItem;

/**
 * Runnable supplies the frame loop, and CommandListener receives the back command of the help Form
 * shown in state 6.
 */
public class FishCanvas extends FullCanvas implements Runnable, CommandListener {

    /**
     * 游戏MIDlet框架的引用
     */
    private GameApp app;
    /**
     * LCD系统的引用
     */
    private Display display;
    /**
     * 图片的缓存
     */
    private ImageCache sprites;
    /**
     * 记录类对象的引用
     */
    private SaveStore settings;
    /**
     * 剧情
     */
    private GameScreen scene;
    /**
     * 声音对象
     */
    private Sound sound;

    /**
     * State whose setup has already run. advanceState, paint and keyPressed all dispatch on this
     * rather than on state, so a newly requested state only becomes active after the next
     * updateState call.
     */
    private int previousState;

    /**
     * Requested state, written by the step methods, key handlers, drawPause and commandAction: 0
     * logo, 1 company, 2 title, 3 menu, 4 play, 5 settings, 6 help, 8 exit, 10 about.
     */
    private int state;
    /**
     * 暂停标志
     */
    private boolean paused;
    /**
     * 将要暂停的标志
     */
    public boolean pausePending;
    /**
     * 暂停前的状态
     */
    private boolean wasPaused;
    /**
     * 请求退回主菜单的标志
     */
    public boolean quitPending;

    public boolean spareFlag;

    public boolean ready;

    /**
     * Frame count inside the timed states (logo, company, title, exit). The step method that
     * finishes a state resets it to 0, and entering state 8 resets it as well.
     */
    private int frameCounter;
    /**
     * 用于显示帮助信息的界面
     */
    private StringItem helpItems[];

    /**
     * Built each time state 6 is entered and released in commandAction.
     */
    private Form helpForm;

    /**
     * Compared by reference in commandAction to recognise the help form's back command.
     */
    private Command backCommand;
    /**
     * 帮助条目的标题
     */
    public static final String helpTitles[] = {
        "【描述】", "【规则】", "【操作】", "【提示】", "【客服】"
    };
    /**
     * 帮助条目的内容
     */
    public static final String helpTexts[] = {
        "杰克森被赶出校后，心中有许多的不满，于是，他来到一个小镇作恶作剧，来满足心理的不平衡。",
        "主角必须在规定游戏时间内，成功的完成每一关额定的恶作剧数量，在完成恶作剧过程中，杰克森要躲避开居民巡逻队员的追击。有些破坏活动是需要借助一些工具，在（蓝色屋顶的商店里）有售，但需要的资金交换。",
        "在“配置”选项中可以自定义按键的功能",
        "在小镇里可以捡到撑杆（用于偷咸鱼），捡到铁锤（用于毁坏汽车），抢夺正在嬉戏小孩的铅笔（用于在墙上涂鸦）偷的自行车和偷来的咸鱼（用于到商店里换取相应的资金），得到资金可以让杰克森买到其他恶作剧需要的工具。每一关的工具可以带入下一关，资金则不行需要及时地将偷来的东西，兑换成现金，进入下一关的游戏。",
        "电话: 0000 00000000\n E-mail: help@publisher.example"
    };
    /**
     * 设置选项文本
     */
    private String optionLabels[];
    /**
     * 修改标志
     */
    private boolean editing;
    /**
     * 光标的位置
     */
    private int cursor;
    /**
     * 列表的滚动量
     */
    private int scrollOffset;
    /**
     * 修改前的值
     */
    private int savedValue;
    /**
     * 光标的像素位置
     */
    private int cursorY;
    /**
     * 存储移动游戏设置的数据
     * 每项的含义为：
     * 0-> 提示声音
     * 1-> 震动效果
     * 2-> 向上
     * 3-> 向下
     * 4-> 向左移动
     * 5-> 向右移动
     * 6-> 破坏
     * 7-> 信息
     *
     */
    private static int gameSettings[];
    /**
     * 选项文本前缀
     */
    public static final String optionNames[] = {
        "声音", "振动", "向上", "向下", "向左", "向右", "破坏", "信息"
    };
    /**
     * 默认的按键设置
     */
    public static final int defaultSettings[] = {
        0, 0, -1, -2, -3, -4, Canvas.KEY_NUM5, Canvas.KEY_NUM0
    };
    /**
     * 主菜单当前选中的项
     */
    private int menuIndex;

    /**
     * Large bold monospace font, used for the menu text and the pause caption.
     */
    public Font font;
    /**
     * 主菜单的文本
     */
    public static final String menuLabels[] = {
        "新游戏", "配置", "帮助", "关于", "退出"
    };
    /**
     * 菜单项文本坐标
     */
    public static final int menuOffsets[] = {
        8, 14, 14, 14, 14
    };
    /**
     * 背景音乐的数据
     */
    public byte[] melodyData = {
        2, 74, 58, 64, 4, 1, -99, 26, -93, 21, 33, 2, 20, 49,
        82, 16, 33, 67, 16, 35, 2, 12, 33, 68, -104, -127, 4, 40,
        -116, 9, -64, -124, 18, 98, 10, 35, 2, 16, 73, -120,
        16, 97, 8, 21, -127, 8, 17, -127, 6, 16, -126, 12,
        65, 36, 96, 66, 8, 49, 4, -111, -127, 8, 19, -127,
        8, 21, -127, 8, 21, -127, 8, 19, -127, 6, 16, -127,
        -88, 16, 97, 88, 26, -127, 8, 28, -127, 6, 16, -126,
        -120, -64, -124, 18, 90, 4, 24, 66, 5, 96, 102, 4,
        32, 86, 6, 96, 66, 7, 32, 66, 6, -96, 66, 5,
        96, 66, 8, 53, 18, 12, 33, 69, 19, -127, 88, 16,
        -126, 77, 65, 68, -32, 66, 9, 53, 2, 12, 33, 2,
        -16, 33, 2, 112, 32, -62, 16, 65, -88, 36, -100, 8,
        65, 6, -96, -110, 112, 33, 2, -80, 33, 2, -16, 33,
        2, -16, 33, 3, 80, 32, -62, 16, 57, 2, 12, 47,
        3, -112, 33, 5, 18, -127, 6, 16, -127, 56, 16, -126,
        76, 64, -125, 8, 64, -68, 13, -64, -124, 11, -64, -36,
        8, 65, 68, -96, 66, 9, 57, 2, 12, 33, 3, -112,
        32, -126, 16, 48, -62, 12, 48, -62, -52, 41, 2, 8,
        33, 67, 16, 33, 3, 16, 33, 3, 12, 44, -62, -112,
        32, -126, 20, 54, -62, 12, 55, 2, 16, 81, 24, -112,
        -94, 77, -60, -126, 13, -64, -124, 20, 70, 4, 32, -109,
        112, 33, 5, 18, -119, 8, 16, -95, 40, 18, -127, 8,
        18, -127, 8, 17, 98, 77, -64, -125, 8, 64, -68, 13,
        65, 68, 96, 66, 9, 55, 0, 0
    };

    /**
     * 构造函数
     * @param mainApp 游戏MID的引用
     */
    public FishCanvas(GameApp mainApp) {
        app = mainApp;
        display = mainApp.display;
        // -1 differs from the initial state 0, so the first updateState marks state 0 as set up
        // and logoStep starts counting.
        previousState = -1;
        state = 0;
        // 创建图片缓存对象
        sprites = new ImageCache(28);
        // Settings are kept in a record store of this name and accessed through slot 1 in
        // loadSettings and saveSettings.
        settings = new SaveStore("DataSet");
        // 创建游戏剧情对象
        scene = new GameScreen(this, sprites);
        // 游戏要使用的字体
        font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
    }

    /**
     * Canvas的线程函数体
     */
    public void run() {
        // The loop has no exit condition; the program ends through app.exitApp, which exitStep
        // calls.
        while (true) {
            // 读取系统当前时间
            long currentTime = System.currentTimeMillis();
            // 更新游戏的状态
            updateState();
            // 处理每个状态
            advanceState();
            // 重绘画布，调用触发的是paint函数
            repaint();
            // 此行不可缺少，使用repaint以后必须要调用此函数
            serviceRepaints();
            // 获取从上次保存后到现在所经历的时间量
            long elapsed = System.currentTimeMillis() - currentTime;
            // 如果每帧的耗时少于100毫秒，就把剩余的时间等待
            if (elapsed < 100) {
                // Sleeps only for the unused part of the 100 ms frame. Example: a frame that took
                // 30 ms waits 70 ms, and a frame that took 100 ms or more starts the next one at
                // once. Any exception from the wait, such as an interruption, is ignored.
                try {
                    synchronized (this) {
                        this.wait(100 - elapsed);
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * 在游戏中，所出现的每个状态，是在这个函数里初始化的
     */
    private void updateState() {
        // 如果前一个状态与当前的状态相等，则不做任何事情
        if (state == previousState) {
            return;
        }
        // Each case runs once per entry into its state. States without a case (0, 1, 4, 10) need
        // no setup.
        switch (state) {
            // State 2 is entered only from companyStep, so the sound object, option labels and
            // loaded settings are created once per run.
            case 2:
                // 初始化
                initGame();
                break;
            // Every return to the main menu empties the image cache before the menu is drawn.
            case 3:
                // 清空缓存
                sprites.clear();
                // 调用垃圾回收
                System.gc();
                break;
            // This needs gameSettings and optionLabels from initGame, which runs on entering
            // state 2. The settings screen therefore only works after the title has shown.
            case 5:
                // 设置文本前缀
                if (gameSettings[0] == 0) {
                    // A stored 0 means on and 1 means off. settingsKey toggles between these two
                    // values.
                    optionLabels[0] = "音效[开]";
                } else {
                    optionLabels[0] = "音效[关]";
                }
                if (gameSettings[1] == 0) {
                    optionLabels[1] = "振动[开]";
                } else {
                    optionLabels[1] = "振动[关]";
                }
                // 设置按键属性文本前缀
                for (int i = 2; i < 8; i++) {
                    // Builds the label from the option name and the key text, e.g. the default -1
                    // for entry 2 gives "向上[↑]".
                    optionLabels[i] = optionNames[i] + "[" + keyLabel(gameSettings[i]) + "]";
                }
                // 调用垃圾回收
                System.gc();
                // 象素的偏移量
                cursorY = 26;
                // 初始的光标位置
                cursor = 0;
                // Puts the cursor and the highlight bar back on the first row. Row tops start at
                // 26, just below the header line drawn at 20 to 24.
                scrollOffset = 0;
                break;
            case 6:
                //创建帮助信息条目
                helpForm = new Form("帮助");
                // One StringItem per title/text pair, so helpTitles and helpTexts must both hold
                // at least five entries.
                helpItems = new StringItem[5];
                for (int i = 0; i < 5; i++) {
                    // 获取条目
                    helpItems[i] = new StringItem(helpTitles[i], helpTexts[i]);
                    // 加入到条目
                    helpForm.append(helpItems[i]);
                }
                // 创建一个返回命令
                backCommand = new Command("返回", Command.BACK, 90);
                // Pressing this command calls commandAction, which puts the canvas back and
                // returns to the menu.
                helpForm.addCommand(backCommand);
                // 产生命令是，执行本类的commandAction函数
                helpForm.setCommandListener(this);
                // 改变显示
                display.setCurrent(helpForm);
                break;
            // Settings changed in the settings screen are written to storage only here, on
            // entering the exit state.
            case 8:
                // 保存各种设置
                saveSettings();
                // 计数初始
                frameCounter = 0;
                break;
        }
        // Recording the state here stops its setup from running again on later frames.
        previousState = state;
    }

    /**
     * 每个状态具体的操作，是在这个函数里实现的
     */
    private void advanceState() {
        // 空状态
        int result = -1;
        // 根据当前状态，确定本循环中所要进行的操作
        switch (previousState) {
            // States 3, 5, 6 and 10 have no per-frame step. They change only through key presses
            // or the help command.
            case 0:
                result = logoStep();
                break;
            case 1:
                result = companyStep();
                break;
            case 2:
                result = titleStep();
                break;
            case 4:
                result = playStep();
                break;
            case 8:
                // 退出的标签
                result = exitStep();
                break;
        }
        // -1 means stay in the current state.
        if (result != -1) {
            state = result;
        }
    }

    protected void paint(Graphics g) {
        // Dispatches on previousState, so the frame drawn always matches the state whose setup has
        // run.
        switch (previousState) {
            case 0:
                // 绘制徽标图片
                sprites.drawClipped("logo", 0, 0, 0, 0, 128, 128, g);
                break;
            case 1:
                // Entered from logoStep with frameCounter at 0, so frame 0 draws nothing. Frames 1
                // to 10 show "fish", which is dropped from the cache after each draw. Frames 11 to
                // 20 show "company" inside a white screen.
                if (frameCounter > 0 && frameCounter <= 10) {
                    // 绘制鱼的画面
                    sprites.drawClipped("fish", 0, 0, 0, 0, 128, 128, g);
                    sprites.removeImage("fish");
                } else {
                    if (frameCounter > 10) {
                        g.setColor(0xffffff);
                        g.fillRect(0, 0, 128, 128);
                        // 绘制公司的画面
                        sprites.drawClipped("company", 0, 0, 14, 10, 100, 108, g);
                    }
                }
                break;
            case 2:
                // 绘制标题
                sprites.drawClipped("title", 0, 0, 0, 0, 128, 128, g);
                break;
            case 3:
                // 绘制主菜单
                drawMenuScreen(g);
                break;
            // drawPause also draws the game scene, and it can request the menu state.
            case 4:
                // 绘制游戏画面
                drawPause(g);
                break;
            case 5:
                // 绘制设置界面
                drawSettings(g);
                break;
            case 8:
                // 绘制感谢
                drawThanks(g);
                break;
            case 10:
                // 绘制关于
                drawAbout(g);
                break;
        }
    }

    protected void keyPressed(int keyCode) {
        // 相各种状态下，键按下的处理
        switch (previousState) {
            case 3:
                // 处理主菜单中的按键
                handleMenuKey(keyCode);
                break;
            case 4:
                // 传递按键
                scene.keyPressed(keyCode, gameSettings);
                // 暂停或继续
                if (keyCode == -7) {
                    // Resuming takes effect at once. Music resumes only when the sound setting is
                    // 0 (on). Pausing instead sets pausePending, which drawPause turns into paused
                    // on the next paint.
                    if (paused) {
                        paused = false;
                        if (gameSettings[0] == 0) {
                            sound.resume();
                        }

                    } else {
                        pausePending = true;
                        sound.stop();
                    }
                } else {
                    // 请求退回主菜单
                    if (keyCode == -6) {
                        // wasPaused keeps the pause state so that returning from the menu can
                        // restore it. Clearing paused lets drawPause run and send the game to
                        // state 3 on the next paint.
                        wasPaused = paused;
                        paused = false;
                        quitPending = true;
                        // 暂停声音
                        sound.stop();
                    }
                }
                break;
            case 5:
                // 处理按键
                int result = settingsKey(keyCode);
                // 如果有返回值
                if (result != -1) {
                    // -1 from settingsKey means stay in the settings screen.
                    state = result;
                }
                break;
            case 6:
                // 帮助菜单，直接返回主菜单
                if (keyCode == -7) {
                    // While the help Form is shown, key events go to the Form, so leaving normally
                    // happens through commandAction.
                    state = 3;
                }
                break;
            case 10:
                // 关于状态
                if (keyCode == -7) {
                    state = 3;
                }
                break;
        }
    }

    protected void keyReleased(int keyCode) {
        // Only the play state forwards releases, together with the current key settings.
        if (previousState == 4) {
            scene.keyReleased(keyCode, gameSettings);
        }
    }

    /**
     * 显示徽标的相关操作
     * @return 徽标完成后的状态
     */
    private int logoStep() {
        // frameCounter rises from 0 to 20 over 20 calls and the 21st call ends the logo. At 100 ms
        // per frame that is about 2.1 seconds.
        if (frameCounter == 20) {
            sprites.removeImage("logo");
            frameCounter = 0;
            return 1;
        }
        frameCounter++;
        return -1;
    }

    /**
     * 显示公司标志的相关操作
     * @return 公司标志完成后的状态
     */
    private int companyStep() {
        // Same 21-frame timing as the logo; paint splits it into the fish part and the company
        // part.
        if (frameCounter == 20) {
            sprites.removeImage("company");
            frameCounter = 0;
            return 2;
        }
        frameCounter++;
        return -1;
    }

    /**
     * 初始化游戏变量
     */
    private void initGame() {
        // 创建背景音乐
        sound = new Sound(melodyData, 1);
        // The scene gets the same Sound object, so stopping or resuming it here also affects the
        // scene's playback.
        scene.setSound(sound);
        // One label per gameSettings entry. The settings screen fills them in on entry.
        optionLabels = new String[8];
        // 加载默认或已配置的按键信息，如果已经安装过，将读取存储配置信息
        gameSettings = defaultSettings;
        // gameSettings now refers to the defaultSettings array itself, not a copy. Loaded values
        // and later edits are written into defaultSettings.
        loadSettings();
    }

    /**
     * 主菜单的相关操作
     * @return 显示标题完成后的状态
     */
    private int titleStep() {
        // Ends the title after 21 frames, releases its image and moves to the main menu.
        if (frameCounter == 20) {
            sprites.removeImage("title");
            frameCounter = 0;
            // 清除垃圾回收
            System.gc();
            return 3;
        }
        frameCounter++;
        return -1;
    }

    /**
     * 主菜单按键处理
     * @param keyCode 所按下的键值
     */
    private void handleMenuKey(int keyCode) {
        // 修改主菜单当前选中项
        int result = menuKey(keyCode);
        // 判断是否要回到退出前的游戏
        if (quitPending && keyCode == -7) {
            // menuKey has already run, so up and down still move the selection. Setting
            // previousState together with state switches paint and key routing back to play at
            // once, with no setup, and without resetGame, so the interrupted game continues.
            previousState = state = 4;
            // 设置暂停的状态
            pausePending = wasPaused;
            quitPending = false;
            return;
        }
        // 改变游戏的状态
        if (result != -1) {
            state = result;
            // Choosing the new-game item drops any interrupted game and resets the scene before
            // play starts.
            if (result == 4) {
                quitPending = false;
                // 重新开始
                scene.resetGame();
            }
            return;
        }
    }

    /**
     * 绘制主菜单画面
     * @param g 绘图环境
     */
    private void drawMenuScreen(Graphics g) {
        // 绘制整个剧情
        scene.paint(g);
        // 绘制菜单
        drawMenu(g);
        // 是否要退回到标题界面
        if (quitPending) {
            // Drawn only while quitPending is set, that is while -7 can still resume the
            // interrupted game.
            sprites.drawClipped("word", -9, -9, 2, 119, 9, 9, g);
            sprites.drawClipped("word", -9, 0, 119, 119, 9, 9, g);
        }
    }

    /**
     * 暂停处理
     * @param g 绘图环境
     */
    private void drawPause(Graphics g) {
        // While paused nothing is drawn and playStep does not advance the scene.
        if (!paused) {
            // 绘制游戏剧情
            scene.paint(g);
            // 绘制软键提示
            sprites.drawClipped("word", 0, 0, 2, 119, 9, 9, g);
            // 按下退出
            if (quitPending) {
                // The switch to the menu is requested from inside paint, so the menu starts on the
                // next loop iteration.
                sprites.drawClipped("word", -9, -9, 2, 119, 9, 9, g);
                sprites.drawClipped("word", -9, 0, 119, 119, 9, 9, g);
                // 返回標題
                state = 3;
            } else {
                // 按下暂停
                if (pausePending) {
                    // The pause caption is drawn on this one frame, and then the request becomes
                    // the paused flag. playStep keeps updating until this paint has run.
                    sprites.drawClipped("word", -9, -9, 119, 119, 9, 9, g);
                    g.setFont(font);
                    g.setColor(0xccccff);
                    g.drawString("暂停", 48, 48, Graphics.TOP | Graphics.LEFT);
                    pausePending = false;
                    paused = true;
                } else {
                    // 绘制软键提示
                    sprites.drawClipped("word", 0, -10, 119, 119, 9, 9, g);
                }
            }
        }
    }

    /**
     * 更新游戏剧情
     * @return 游戏状态
     */
    private int playStep() {
        // The scene's update receives the sound and vibration settings. Its return value becomes
        // the next state unless it is -1.
        if (!paused) {
            // 更新剧情
            scene.applyStage();
            return scene.update(gameSettings[0], gameSettings[1]);
        }
        return -1;
    }

    /**
     * 退出时的相关操作
     * @return 始终为-1
     */
    private int exitStep() {
        // Shows the thanks screen for 20 frames (about 2 seconds) before asking the MIDlet to
        // exit. It never returns a state, so the program stays in state 8.
        if (frameCounter == 20) {
            app.exitApp();
        }
        frameCounter++;
        return -1;
    }

    /**
     * 绘制感谢
     * @param g 绘图环境
     */
    private void drawThanks(Graphics g) {
        // 创建字体对象，系统字体，普通风格，小尺寸
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Clears the whole 128×128 screen to black. The local small font shadows the font field.
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        g.setColor(0xffffff);
        g.setFont(font);
        g.drawString("感谢使用星河工作室产品，", 2, 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("请访问www.publisher.example", 2, 45, Graphics.TOP | Graphics.LEFT);
        g.drawString("获得更多娱乐！", 2, 70, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 加载游戏设置
     */
    private void loadSettings() {
        // 打开存储介质
        settings.open();
        // 读取信息
        settings.loadInts(1, gameSettings);
        // 关闭存储介质
        settings.close();
    }

    /**
     * 保存游戏设置
     */
    private void saveSettings() {
        // 打开存储介质
        settings.open();
        // 保存信息
        settings.saveInts(1, gameSettings);
        // 关闭存储介质
        settings.close();
    }

    /**
     * 帮助界面“返回”菜单的处理
     * @param c 所按下的菜单
     * @param d 产生菜单事件的条目
     */
    public void commandAction(Command c, Displayable d) {
        // 返回到主菜单
        if (c == backCommand) {
            // Puts the canvas back on screen and drops the help objects. Setting state 3 lets the
            // next frame run the menu setup, which also clears the image cache.
            display.setCurrent(this);
            // 删除命令
            backCommand = null;
            // 删除条目
            helpItems = null;
            // 删除显示条目
            helpForm = null;
            // 自动回主菜单
            state = 3;
        }
    }

    /**
     * 将游戏键值转换为文本
     * @param key 游戏键值
     * @return 键值对应的文本
     */
    private String keyLabel(int key) {
        // Any code without a case, such as a key outside the keypad and arrows, is shown as
        // "NONE".
        String keyName = "NONE";
        switch (key) {
            // The four arrow codes match the defaults for up, down, left and right.
            case -1:
                keyName = "↑";
                break;
            case -2:
                keyName = "↓";
                break;
            case -3:
                keyName = "←";
                break;
            case -4:
                keyName = "→";
                break;
            case Canvas.KEY_NUM0:
                keyName = "0";
                break;
            case Canvas.KEY_NUM1:
                keyName = "1";
                break;
            case Canvas.KEY_NUM2:
                keyName = "2";
                break;
            case Canvas.KEY_NUM3:
                keyName = "3";
                break;
            case Canvas.KEY_NUM4:
                keyName = "4";
                break;
            case Canvas.KEY_NUM5:
                keyName = "5";
                break;
            case Canvas.KEY_NUM6:
                keyName = "6";
                break;
            case Canvas.KEY_NUM7:
                keyName = "7";
                break;
            case Canvas.KEY_NUM8:
                keyName = "8";
                break;
            case Canvas.KEY_NUM9:
                keyName = "9";
                break;
            case Canvas.KEY_STAR:
                keyName = "*";
                break;
            case Canvas.KEY_POUND:
                keyName = "#";
                break;
        }
        return keyName;
    }

    /**
     * 设置界面的按键操作
     * @param keyCode 所按下的键值
     * @return 下一状态，-1表示不变
     */
    public int settingsKey(int keyCode) {
        // 返回下一状态
        int nextState = -1;
        // 处理按键
        if (editing) {
            //修改模式
            switch (keyCode) {
                // In edit mode only -7 ends editing, and the cursor cannot move.
                case -7:
                    // 检验按键是否重复
                    for (int i = 2; i < 8; i++) {
                        // An entry is not compared with itself.
                        if (i == cursor) {
                            continue;
                        }
                        // The duplicate check covers only the key bindings 2 to 7. On a clash this
                        // entry goes back to savedValue, the value held when editing began.
                        // Example: entry 6 holds KEY_NUM5; pressing 0 while entry 7 is KEY_NUM0
                        // puts KEY_NUM5 back.
                        if (gameSettings[cursor] == gameSettings[i]) {
                            gameSettings[cursor] = savedValue;
                            optionLabels[cursor] = optionNames[cursor] + "[" + keyLabel(savedValue) + "]";
                            break;
                        }
                    }
                    // 退出修改模式
                    editing = false;
                    break;
                // Any other key, including -6 and the arrows, becomes the new binding. Example:
                // pressing 8 on entry 6 stores KEY_NUM8 and shows "破坏[8]".
                default:
                    // 设置新值
                    gameSettings[cursor] = keyCode;
                    // 在设置中显示新值
                    optionLabels[cursor] = optionNames[cursor] + "[" + keyLabel(keyCode) + "]";
            }
        } else {
            // -6 leaves for the menu without saving. Changes stay in gameSettings and reach
            // storage only when the exit state is entered.
            switch (keyCode) {
                // 退回主菜单
                case -6:
                    // 执行垃圾回收
                    System.gc();
                    // 退回到主菜单状态
                    return 3;
                // The cursor wraps over the 8 entries: 7 goes to 0 and 0 goes back to 7.
                case -2:
                    cursor++;
                    if (cursor == 8) {
                        cursor = 0;
                    }
                    break;
                case -1:
                    cursor--;
                    if (cursor < 0) {
                        cursor = 7;
                    }
                    break;
                // 进入修改模式或改变设置
                case -7:
                    // 为声音的设置
                    if (cursor == 0) {
                        // Toggles the sound value between 0 (on) and 1 (off). Entry 1 below does
                        // the same for vibration. Entries 2 to 7 instead enter edit mode and keep
                        // the old key in savedValue for the duplicate check.
                        if (gameSettings[0] == 0) {
                            gameSettings[0] = 1;
                            optionLabels[0] = "音效[关]";
                        } else {
                            gameSettings[0] = 0;
                            optionLabels[0] = "音效[开]";
                        }
                    } // 为振动的设置
                    else if (cursor == 1) {
                        if (gameSettings[1] == 0) {
                            gameSettings[1] = 1;
                            optionLabels[1] = "振动[关]";
                        } else {
                            gameSettings[1] = 0;
                            optionLabels[1] = "振动[开]";
                        }
                    } // 为修改按键设置
                    else {
                        // 保存以前的值
                        savedValue = gameSettings[cursor];
                        // 进入修改模式
                        editing = true;
                    }
            }
            // Four rows are visible. Rows 0 to 2 move the bar to 26, 46 or 66, and from row 3 on
            // the bar stays at 86 while the list scrolls. Example: cursor 5 gives cursorY 86 and
            // scrollOffset 2, so entries 2 to 5 are shown with entry 5 in the fourth row.
            if (cursor < 3) {
                cursorY = 26 + cursor * 20;
                scrollOffset = 0;
            } else {
                cursorY = 26 + 3 * 20;
                scrollOffset = cursor - 3;
            }
        }
        // Stays -1, because the only state change (-6) returns directly.
        return nextState;
    }

    /**
     * 绘制设置画面
     * @param g 绘图环境
     */
    public void drawSettings(Graphics g) {
        // Clears the screen, then draws the title and the header line at 20 to 24.
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        // 绘制标题
        g.setColor(0xffff55);
        g.drawString("键盘配置", 4, 4, Graphics.TOP | Graphics.LEFT);
        // 绘制横线
        g.fillRect(0, 20, 128, 4);
        // 绘制光标条
        g.setColor(0xff0000);
        // The clip and translation confine the red bar to the 20-pixel row at cursorY. Both are
        // undone before the list is drawn.
        g.setClip(0, cursorY, 128, 20);
        g.translate(0, cursorY);
        g.fillRect(0, 0, 128, 20);
        g.translate(0, -cursorY);
        g.setClip(0, 0, 128, 128);
        // 列表
        for (int i = scrollOffset, j = 0; i < 8 && j < 4; i++, j++) {
            // The entry under the cursor is drawn in white over the bar, the others in green.
            if (i == cursor) {
                g.setColor(0xffffff);
            } else {
                g.setColor(0x00ff00);
            }
            // Text sits 2 pixels below each bar position: rows at 28, 48, 68 and 88 against bar
            // tops at 26, 46, 66 and 86.
            g.drawString(optionLabels[i], 24, 28 + j * 20, Graphics.TOP | Graphics.LEFT);
        }
        // 绘制按键
        g.setColor(0x0000ff);
        // Soft key boxes in the bottom corners. The right label shows whether -7 will start or
        // finish an edit.
        g.fillRoundRect(2, 106, 32, 20, 2, 2);
        g.fillRoundRect(96, 106, 32, 20, 2, 2);
        // 绘制按键标签
        g.setColor(0x00ff00);
        g.drawString("好啦", 2, 108, Graphics.TOP | Graphics.LEFT);
        if (editing) {
            g.drawString("完成", 96, 108, Graphics.TOP | Graphics.LEFT);
        } else {
            g.drawString("修改", 96, 108, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Menu box at (24,10), 80×116. Clipping and translating let the items use box-relative
     * coordinates. Example: item 2's highlight is at y 44 inside the box, 54 on screen.
     */
    public void drawMenu(Graphics g) {
        // 重新定义剪切区
        g.setClip(24, 10, 80, 116);
        // 坐标偏移，改变原始坐标和水平之间的偏差
        g.translate(24, 10);
        // 绘制主菜单的外墙
        g.setColor(0x33ff33);
        g.fillRoundRect(0, 0, 80, 116, 2, 2);
        // 绘制菜单的内墙
        g.setColor(0);
        g.fillRoundRect(3, 3, 74, 110, 2, 2);
        // 准备绘制文本
        g.setFont(font);
        // 绘制菜单的文本
        for (int i = 0; i < 5; i++) {
            // The selected item gets a 20-pixel highlight at 4+i*20, with its text at 6+i*20. The
            // x position is 10 plus the item's menuOffsets entry.
            if (i == menuIndex) {
                // 绘制主菜单当前项的背景
                g.setColor(0x9f79ee);
                g.fillRect(4, 4 + i * 20, 72, 20);
                // 绘制主菜单当前项的文本
                g.setColor(0xee7600);
            } else {
                // 绘制主菜单项的文本
                g.setColor(0x5674b9);
            }
            g.drawString(menuLabels[i], 10 + menuOffsets[i], 6 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
        // 恢复坐标和剪切区
        g.translate(-24, -10);
        // Translation and clip are restored so that later drawing uses full-screen coordinates.
        g.setClip(0, 0, 128, 128);
    }

    // 主菜单的上下按的处理
    public int menuKey(int keyCode) {
        // Up and down wrap over the five items. Only -6 yields a state, and every other key
        // returns -1.
        int command = -1;
        switch (keyCode) {
            case -1:
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
                break;
            case -2:
                menuIndex++;
                if (menuIndex == 5) {
                    menuIndex = 0;
                }
                break;
            case -6:
                // 主菜单选择处理
                command = selectedState();
                break;
        }
        // 仅在选择菜单项时，才发出命令
        return command;
    }

    private int selectedState() {
        // Maps menu items to states: 0 play, 1 settings, 2 help, 3 about, 4 exit.
        int result = -1;
        switch (menuIndex) {
            case 0:
                result = 4;
                break;

            case 1:
                result = 5;
                break;

            case 2:
                result = 6;
                break;

            case 3:
                result = 10;
                break;

            case 4:
                result = 8;
                break;
        }
        return result;
    }

    private void drawAbout(Graphics g) {
        // Small system font on a cleared black 128×128 screen. The "返回" label marks -7, which
        // keyPressed handles in state 10 to return to the menu.
        Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(f);
        g.setColor(0);

        g.fillRect(0, 0, 128, 128);

        g.setColor(0xffffff);
        g.drawString("发行：星河工作室", 0, 2, Graphics.TOP | Graphics.LEFT);
        g.drawString("www.publisher.example", 10, 20, Graphics.TOP | Graphics.LEFT);
        g.drawString("策划:李明", 10, 40, Graphics.TOP | Graphics.LEFT);
        g.drawString("美工: 李明", 10, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("程序: Lin Feng", 10, 80, Graphics.TOP | Graphics.LEFT);
        g.drawString("返回", 108, 108, Graphics.TOP | Graphics.LEFT);
    }
}
