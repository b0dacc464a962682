/*
 * Holds the whole state of a top-down football game, steps a match and draws every screen. paint()
 * runs once per frame: during play it moves units, applies physics and contacts, checks for goals
 * and restarts, then draws the pitch, effects, units and HUD; otherwise it draws the menu selected
 * by screenId. handleSelect() moves between menus, and the countdown in paintScreen leads into
 * startMatch(), which loads both teams' images from pak resources and spawns units from a tile
 * map. Units and effects are fixed pools of Sprite objects reused when life is 0, and ball
 * ownership is tracked by static indexes that use unitCount to mean "none". Settings and three
 * hall-of-fame ranks are kept in ScoreStore records 5 to 20.
 */
package app.game;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏状态管理器类
 * 管理所有游戏状态、数据、逻辑和绘制
 */
final class GameState {
    /**
     * Counts paint() calls and is zeroed by startMatch. Parity tests on it pace the game:
     * nearest-unit searches and AI run on even frames, checkBlock on odd frames, ball friction
     * every fourth frame and other friction every second. Menu cursors animate from frameCount / 2
     * % 2, and stepsForDistance starts its ramp from the current value.
     */
    int frameCount;                     // 帧计数
    /**
     * Indexed [column][row], as loadMap fills it. drawPitch draws only values below 20. setupUnits
     * overwrites spawn and anchor codes with the left neighbour's value, and replaces values 0 and
     * 1 with random tile indexes from 1 to 15.
     */
    private byte[][] tileMap;           // 瓦片地图数组
    
    // 瓦片图像
    public Image[] tileImages;          
    /**
     * 22 rows × 14 columns. Rows 0 to 9 hold per-team frames from loadTeamImages, with a team
     * picture in column 13. Row 16 holds ball frames and the ball's ground image at column 4, and
     * its first two columns also serve as the animated menu cursor. Rows 17 to 19 hold the frames
     * of unit types 17 to 19.
     */
    public Image[][] spriteImages;      
    /**
     * [0][0] is the marker under the controlled player. [1][0] is the marker under other players
     * and under type 19. [2][0] is the overlay drawn unit.state / 2 times. Row 6 holds the dust
     * frames. drawEffects indexes a row by the effect's type.
     */
    public Image[][] smallImages;    
    public Image logoImage;
    public Image arrowRightImage;
    public Image arrowLeftImage;
    /**
     * Null until the title screen is left. Once set, paintScreen draws it centred behind the logo
     * on every menu screen except 8 and 9.
     */
    public Image backdropImage = null;
    private GameEngine engine;          // 游戏引擎
    public ScoreStore saveData;         // 分数存储对象
    public SoundPlayer sound;           // 音效播放器
    
    // 瓦片地图参数
    static byte mapRows = 2;          // 地图瓦片尺寸
    static byte mapCols = 2;
    /**
     * resolveMove returns this after a goal or a ball leaving play has placed units for the
     * restart. moveUnit then returns at once, so its second physics pass cannot move the ball away
     * from the restart spot.
     */
    static byte STEP_DONE = 20;          // 出界处理返回值
    /**
     * Size of tileImages. loadMenuImages fills indexes 1 to 15, which are also the only values the
     * random fill in setupUnits produces.
     */
    static int tileImageCount = 108;    // 瓦片图片数量
    /**
     * Size of the unit pool, and also the "none" value. ballHolder == unitCount means the ball is
     * loose. spawnUnit, findNearestUnitOf and findTarget return it when nothing is found, and
     * findTarget reports its two goal targets as unitCount + 1 and unitCount + 2.
     */
    static byte unitCount = 38;         // 单位总数

    // 队伍参数
    byte playerTeam = 0;        // 玩家队伍
    /**
     * Opponent team index from 0 to 9. It is derived as (playerTeam + 1 + round) % 10, so each
     * round faces the next team in turn.
     */
    byte aiTeam = 0;            // AI队伍
    static byte smallImageRows = 7;     // 小图行数
    static byte effectCount = 40;          // 特效数量
    static byte initialUnitType = 0;       // 初始单位类型

    // 方向参数
    byte direction = 1;         // 进攻方向 (1 或 -1)
    /**
     * Set when ends change. The next setupUnits moves each live player to the other team and then
     * clears this flag.
     */
    byte pendingSwap = 0;       // 待交换标志
      
    // 瓦片参数
    static byte tileSize = 16;          // 瓦片像素大小
    /**
     * Must equal log2(tileSize), because shifting by it converts pixels to tiles. For example, x =
     * 200 gives column 200 >> 4 = 12. Change both together.
     */
    static int tileShift = 4;           // 位移因子用于快速除法 (16 = 2^4)
    
    // 单位参数
    static byte nearestHomeUnit = 0;
    /**
     * Index of the ball (unit type 16), set when setupUnits spawns it from map code 69. Every
     * camera call in drawing centres on units[ballUnit].
     */
    static byte ballUnit;              
    /**
     * AI-team unit nearest the ball. updateAi lets this unit chase the ball even when it is far
     * from its anchor.
     */
    static byte nearestAwayUnit = 0;
    /**
     * A permutation of 0 to unitCount - 1. It starts as the identity and is re-sorted by drawUnits
     * each frame, so it stays nearly sorted between frames.
     */
    byte[] unitOrder;                // 单位绘制顺序
    Sprite[] units = new Sprite[GameState.unitCount]; // 游戏中所有单位
    Sprite[] effects = new Sprite[GameState.effectCount]; // 游戏中所有特效
    /**
     * False makes the next setupUnits spawn every unit from the tile map. setupUnits then sets it
     * true, and later calls only move live units back to their starting spots.
     */
    boolean mapLoaded = false;          // 地图加载标志
    
    // 游戏状态参数
    static int savedLevel;             // 当前级别
    /**
     * Zero-based tournament round; a value above 8 means the tournament is over. It also raises AI
     * speed, tackle odds and pass odds, through round / 2.
     */
    static int round;                    // 当前轮次
    /**
     * Goals of playerTeam (home) and aiTeam (away) in the current match. drawHud shows them, and
     * drawResult and handleSelect compare them.
     */
    static int homeGoals;             // 得分数量
    static int awayGoals;
    /**
     * Number of periods that have ended. drawHud increments it, and drawResult and handleSelect
     * treat a value below 2 as a break between halves.
     */
    static int period;             // 当前周期
    /**
     * Makes drawHud post the texts[201] message only once while the second period runs past time
     * with the score level.
     */
    static int endMessageShown = 0;        // 周期结束消息已显示标志
    
    // 按键状态
    static boolean keyUp;
    static boolean keyDown;
    static boolean keyLeft;
    static boolean keyRight;
    static boolean keyUpLeft;
    static boolean keyUpAlt;
    static boolean keyUpRight;
    static boolean keyLeftAlt;
    static boolean keyCenter;
    static boolean keyRightAlt;
    static boolean keyDownLeft;
    static boolean keyDownAlt;
    static boolean keyDownRight;
    static boolean keyStar;
    static boolean keyFire;
    static boolean keyPound;
    static boolean keySoftLeft;
    /**
     * One-shot flags. During play updateControlledUnit clears every one after reading them, so
     * each press acts for a single frame.
     */
    static boolean upPressed;
    static boolean downPressed;
    static boolean leftPressed;
    static boolean rightPressed;
    static boolean upLeftPressed;
    static boolean upAltPressed;
    static boolean upRightPressed;
    static boolean leftAltPressed;
    static boolean centerPressed;
    static boolean rightAltPressed;
    static boolean downLeftPressed;
    static boolean downAltPressed;
    static boolean downRightPressed;
    static boolean starPressed;
    static boolean poundPressed;
    
    // 单位参数
    static int ballHolder;      // 持球单位
    /**
     * Last unit to take the ball. resolveMove uses its team to choose between a goal kick and a
     * corner or side restart.
     */
    static int lastTouchUnit;          // 最后触球单位
    /**
     * A single static loop counter shared by the constructor, openPak, openPakNamed and spawnUnit.
     * Code that loops on it must not call another of these methods from inside the loop.
     */
    static int loopIndex;

    // 屏幕尺寸和中心点
    static int screenWidth;
    static int screenHeight;
    static int centerY;
    static int centerX;
    
    // 滚动位置
    public byte scrollX;
    public byte scrollY;
    /**
     * Frames left on the kick-off scoreboard in drawHud. setupUnits sets it to 15, and drawMessage
     * keeps play frozen until it reaches 0.
     */
    public int introTimer;
    
    // Pak文件变量
    boolean useSharedPak = false;
    /**
     * 1024-byte scratch that readImage fills with one pak entry at a time, so no entry may exceed
     * 1024 bytes.
     */
    byte[] buffer;
    DataInputStream pakStream;
    /**
     * Byte length of each pak entry in stream order, read from the table as 16-bit little-endian
     * values.
     */
    short[] pakOffsets;
    /**
     * Index of the next entry readImage will read. Entries are consumed strictly in order.
     */
    short pakIndex = 0;
    short pakCount = 0;
    
    // 菜单和游戏状态变量
    public int menuCursor = 1;      // 当前菜单选项
    /**
     * On team select, the first of the team's 12 labels shown in the list. It ranges from 1 to 12
     * and moves with up and down.
     */
    public int subCursor = 1;       // 子菜单输入
    public static int musicOn = 1;        // 音频开关
    /**
     * Cycles from 1 to 3 on the options screen. AI speed is 1 + difficultyLevel + round / 2, and a
     * higher value also makes AI tackles and passes more frequent.
     */
    public static int difficultyLevel = 1; // 难度级别
    /**
     * 0 when idle. handleSelect sets it to 2 on screens 4 and 8; paintScreen then adds 1 per frame
     * and acts once it passes 10, which is nine frames later.
     */
    int transitionFrames = 0;              // 过渡动画帧
    /**
     * Advances by 24 each live frame. drawHud shows matchClock / 600 as minutes, so a period ends
     * at 27000, which reads 45:00 after 27000 / 24 = 1125 frames.
     */
    int matchClock;       // 比赛计时器
    String currentText;            // 当前显示的文本
    String messageText;         // 游戏内消息
    int textWidth;                 // 文本宽度
    /**
     * Frames since the last message or screen change, bumped by paint in every phase. It lifts
     * drawMessage text upward, and handleSelect ignores input on several screens until it passes
     * 20.
     */
    int messageTimer = 0;       // 消息显示时间
    /**
     * 1 while play runs. 0 freezes all unit and effect updates and shows messageText until
     * drawMessage sets it back to 1.
     */
    int playPhase = 0;      // 游戏阶段
    /**
     * Which screen paintScreen draws, from 0 to 11 (see its switch). The constructor starts at 9.
     */
    int screenId = 9;            // 当前屏幕
    int phase = ww_Main.pausedPhase;   // 游戏阶段
    /**
     * Player goals summed over the rounds of a tournament. It is saved in record 11 and ranked by
     * saveHallOfFame.
     */
    int totalScore = 0;            // 冠军赛分数
    public static int showTiles = 1;      // 显示瓦片
    public static int showEffects = 1;             // 显示特效
    /**
     * 1 when options were opened from the pause menu, which disables the difficulty row; 3 when
     * opened from the main menu. Leaving options returns to this screen id.
     */
    int optionsReturnScreen;           // 选项菜单返回的屏幕
    /**
     * 0 or 1. It adds 2 to the column of every ball frame, so a second pair of ball images is
     * drawn. drawHud sets it while the second period runs past time and clears it when a period
     * ends.
     */
    int frameOffset = 0;               // 帧偏移
     
    /**
     * Lines of /text.txt, in file order with blank lines dropped. Fixed indexes select menu text
     * (1 to 54), unit labels (55 to 174), team names (178 to 197) and match messages (198 to 204).
     */
    String[] texts;
    /**
     * Twelve labels per team index, taken in order from texts[55] onward by buildTeamLabels.
     */
    String[][] unitLabels;
    /**
     * Kick-off spots in pixels, read from map codes 71 (away) and 70 (home). setupUnits moves the
     * kicking team's code 26 or code 46 unit and the ball onto them.
     */
    int awayKickOffX;
    int awayKickOffY;
    int homeKickOffX;
    int homeKickOffY;
    /**
     * Team that kicks off next. After a goal it becomes the team that conceded.
     */
    int kickOffTeam;
    /**
     * Three hall-of-fame ranks, each holding team, goals and rounds, mirrored from records 12 to
     * 20. A team of -1 marks an empty rank, which drawHallOfFame skips.
     */
    int topTeam = -1;
    int topGoals = 0;
    int topRounds = 0;
    int midTeam = -1;
    int midGoals = 0;
    int midRounds = 0;
    int lowTeam = -1;
    int lowGoals = 0;
    int lowRounds = 0;
    
    /**
     * Shared source for every random choice: headings, AI decisions, kick error, jumps, dust and
     * tile fill.
     */
    Random random = new Random();           // 随机数生成器
    
    // 队伍颜色: {深色, 浅色}
    static final int[][] teamColors = {
        {89975, 12171191},
        {7894786, 1679619},
        {616214, 9936899},
        {7866882, 12894914},
        {8158332, 10682625},
        {786432, 12894914},
        {136056, 7171532},
        {655992, 10921124},
        {7239682, 12894914},
        {1181961, 10921124}
    };
    
    /**
     * 构造函数 - 初始化游戏状态
     * @param engine 游戏引擎引用
     */
    GameState(GameEngine engine) {
        // Canvas size and centres are fixed here for the program's lifetime. The pools are filled
        // before saved data is read, and texts must be loaded before buildTeamLabels indexes into
        // it.
        this.engine = engine;
        saveData = new ScoreStore();
        sound = new SoundPlayer(this);
        screenId = 9;  // 起始 logo 屏幕
        screenWidth = engine.getCanvasWidth();
        screenHeight = engine.getCanvasHeight();
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        
        // 初始化单位
        unitOrder = new byte[unitCount];
        // Every pool slot gets a dead Sprite up front, so spawnUnit and spawnEffect only recycle
        // objects and never allocate during play.
        for (loopIndex = 0; loopIndex < unitCount; loopIndex++) {
            units[loopIndex] = new Sprite(initialUnitType);
            unitOrder[loopIndex] = (byte) loopIndex;
        }
        for (loopIndex = 0; loopIndex < effectCount; loopIndex++) {
            	effects[loopIndex] = new Sprite((byte) 6);
        }
        tileImages = new Image[tileImageCount];
        spriteImages = new Image[22][14];
        smallImages = new Image[smallImageRows][8];
        
        // 加载保存的数据
        saveData.openStore();
        // Any stored record means settings were saved. More than 11 records means the hall-of-fame
        // records from 12 onward exist too.
        if (saveData.getRecordCount() > 0) {
            loadSettings();
        }
        if (saveData.getRecordCount() > 11) {
            loadHallOfFame();
        }
        // A round above 8 is a finished tournament that cannot be continued, so savedLevel 0
        // disables the main menu's continue row.
        savedLevel = round;
        if (savedLevel > 8) {
            savedLevel = 0;
        }

        try {
            // If the image cannot be loaded, logoImage stays null and drawLogo draws nothing.
            logoImage = Image.createImage("/legal.png");
        } catch (Exception ex) {
        }        
        // Keeps at most the first 205 non-empty lines. Indexes from 205 to 209 of the returned
        // array stay null.
        texts=loadTextLines("/text.txt",205);
        buildTeamLabels();
        
    }

    /**
     * 随机数生成方法
     * @return 随机数的绝对值
     */
    public final int randomPositive() {
        // Callers reduce the result with % n to pick among n values, for example randomPositive()
        // % 8 for a heading.
        return Math.abs(random.nextInt());
    }
    
    /**
     * UTF-8解码方法
     * 处理多字节UTF-8字符
     * @param data UTF-8编码的字节数据
     * @return 解码后的字符串
     */
    final String decodeUtf8(byte[] data) {
        // Picks the sequence length from the lead byte: below 0x80 it is one byte, below 0xE0 two
        // bytes, otherwise three. Each input byte yields at most one char, so len chars is always
        // enough room. Examples: E4 B8 AD gives (0x4 << 12) | (0x38 << 6) | 0x2D = 0x4E2D, and C3
        // A9 gives (0x3 << 6) | 0x29 = 0xE9.
        int len = data.length;
        char[] chars = new char[len];
        int charCount = 0;
        int i = 0;
        
        while (i < len) {
            int b = data[i] & 0xFF;
            int charValue;
            
            if (b < 0x80) {
                // 单字节字符 (0xxxxxxx)
                charValue = b;
            } else if (b < 0xE0) {
                // 双字节字符 (110xxxxx 10xxxxxx)
                charValue = ((b & 0x1F) << 6) | (data[++i] & 0x3F);
            } else {
                // 三字节字符 (1110xxxx 10xxxxxx 10xxxxxx)
                charValue = ((b & 0x0F) << 12) | ((data[++i] & 0x3F) << 6) | (data[++i] & 0x3F);
            }
            
            // 跳过 BOM 和空字符
            if (charValue != 0xFEFF && charValue != 0) {
                chars[charCount++] = (char) charValue;
            }
            i++;
        }
        return new String(chars, 0, charCount);
    }
    
    /**
     * 文本加载方法
     * 支持UTF-8编码
     * @param filename 文件名
     * @param maxLines 最大行数
     * @return 加载的文本数组
     */
    public final String[] loadTextLines(String filename, int maxLines) {
        // Reads the resource one byte at a time and cuts a line at \n, \r or a zero byte. A \r\n
        // pair produces an empty line that is not counted, so blank lines never take an index.
        // Each line must fit the 80-byte buffer. On any exception the lines read so far are
        // returned and later slots stay null.
        String[] result = new String[210];
        byte[] buffer = new byte[80];
        int lineIndex = 0;
        int position = 0;
              
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }
        
        try {
            InputStream stream = getClass().getResourceAsStream(filename);
            int c;
            while ((c = stream.read()) != -1 && lineIndex < maxLines) {
                if (c == '\n' || c == 0 || c == '\r') {
                    buffer[position] = 0;
                    
                    result[lineIndex] = decodeUtf8(buffer);
                    
                    // Re-zeroed so a shorter next line carries no bytes from this one. decodeUtf8
                    // skips the zeros.
                    for (int i = 0; i < buffer.length; i++) {
                        buffer[i] = 0;
                    }
                    
                    // Only a non-empty line advances the index, so an empty line's slot is
                    // overwritten by the next line.
                    if (result[lineIndex].length() > 0) {
                        lineIndex++;
                    }
                    position = 0;
                } else {
                    buffer[position] = (byte) c;
                    position++;
                }
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * 释放数据流和内存
     */
    public final void releaseStream() {
        // Ends a run of readImage calls. After it, readImage returns null until openPak or
        // openPakNamed opens a stream again. Errors on close are ignored.
        try {
            pakStream.close();
            pakStream = null;
            buffer = null;
            System.gc();
        } catch (Exception e) {
        }
    }

    /**
     * 设置屏幕并隐藏暂停命令
     * @param screen 要显示的屏幕
     */
    final void setScreen(int screen) {
     	// In windowed mode the pause command is removed while menus show. The paused phase makes
     	// paint draw screen `screen` instead of the match.
     	if (!GameEngine.fullCanvasMode) {
     		GameEngine.canvas.removeCommand(ww_Main.pauseCommand);
     	}
        phase = ww_Main.pausedPhase;
        screenId = screen;
    }
    
    /**
     * 主绘图函数
     * 根据当前阶段调用相应的绘制函数
     * @param g 图形对象
     */
    public final void paint(Graphics g) {
        // Both counters advance in every phase, so messageTimer also times the menu screens.
        frameCount++;
        messageTimer++;
        
        // One paint is one game step. Nearest units are chosen before the controlled player reads
        // keys, and everything moves before anything is drawn. Effects are drawn under the units
        // and the HUD over everything. While playPhase is not 1 nothing moves, and the message is
        // drawn on top.
        if (phase == ww_Main.playingPhase) {
            if (playPhase == 1) {
                // 24 clock units per frame. At 600 units per displayed minute, this is 2.4
                // displayed seconds per frame.
                matchClock += 24;  // 比赛计时器增量
                findNearestUnits();      // 查找最近单位
                updateUnits(g);          // 更新单位
                if (showEffects == 1) {
                    updateEffects(g);// 更新特效
                }
            }
            
            drawPitch(g);           // 绘制球场
            if (showEffects == 1) {
            drawEffects(g);         // 绘制特效
            }
            drawUnits(g);           // 绘制单位
            drawHud(g);          // 绘制HUD
            
            if (playPhase != 1) {
                drawMessage(g);  // 绘制消息
            }
        } else {
            paintScreen(g);         // 绘制菜单屏幕
        }
    }
    
    /**
     * 绘制菜单屏幕
     * @param g 图形对象
     */
    final void paintScreen(Graphics g) {
        // Screens 8 and 9 get a plain fill with no logo. Every other screen gets the menu fill,
        // the backdrop if loaded, and the logo: centred on screen 0 and at the top on screens 1,
        // 3, 6 and 10.
        if (screenId == 8 || screenId == 9) {
            g.setColor(0);      // 黑色背景
        } else {
            g.setColor(0xF90015);      // 菜单背景
        }
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        // Draw logo
        if (screenId != 8 && screenId != 9 && logoImage != null) {
            if (backdropImage != null) {
                g.drawImage(backdropImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            }
            if (screenId == 0) {
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if (screenId == 3 || screenId == 10 || screenId == 0 || screenId == 1 || screenId == 6) {
                g.drawImage(logoImage, screenWidth / 2, 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        switch (screenId) {
            case 1:
                drawPauseMenu(g);
                break;
            case 2:
                drawTournamentEnd(g);
                break;
            case 3:
                drawMainMenu(g);
                break;
            case 4:
                drawVersus(g);
                break;
            case 5:
                drawTeamSelect(g);
                break;
            case 6:
                drawHelp(g);
                break;
            case 7:
                drawResult(g);
                break;
            case 8:
                drawCredits(g);
                break;
            case 9:
                drawLogo(g);
                break;
            case 10:
                drawOptionsMenu(g);
                break;
            case 11:
                drawHallOfFame(g);
                break;
        }
        
        // Runs only after handleSelect has set transitionFrames to 2. Each frame draws texts[0]
        // and counts up until the count passes 10. Screen 4 then starts a match; the other case,
        // entered from screen 8, loads the menu assets and opens the title screen 0.
        if (transitionFrames > 1) {
            if (screenId == 4) {
                currentText = texts[0];
                textWidth = GameEngine.font.stringWidth(currentText);
                engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, screenHeight - GameEngine.fontHeight, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
                transitionFrames++;
                if (transitionFrames > 10) {
                    // Settings, including round, are saved before play. If the tournament is
                    // already past round 8, the tournament-end screen is shown instead of a match.
                    saveSettings();
                    if (round > 8) {
                        screenId = 2;
                        menuCursor = 1;
                        return;
                    }
                    sound.playIfEnabled(0);
                    // startMatch loads images and map and spawns units. messageTimer restarts so
                    // the kick-off message queued by resetMatchState scrolls from the centre.
                    // Switching screenId to the match screen hands control to the playing phase.
                    startMatch();
                    messageTimer = 0;
                    transitionFrames = 0;
                    if (!GameEngine.fullCanvasMode) {
                     	GameEngine.canvas.addCommand(ww_Main.pauseCommand);
                    }
                    screenId = ww_Main.matchScreen;
                }
            } else {
                // Clears the whole screen first, so nothing drawn by the switch above shows during
                // the countdown.
                g.setColor(0xF90015);
                g.fillRect(0, 0, screenWidth, screenHeight);
                transitionFrames++;
                currentText = texts[0];
                textWidth = GameEngine.font.stringWidth(currentText);
                engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY + 4 - GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
                if (transitionFrames > 10) {
                    messageTimer = 0;
                    // openPak must come before loadMenuImages, because that method reads the pak
                    // entries in stream order and releases the stream itself.
                    openPak();
                    loadMenuImages();
                    try {
                        // If the title image fails, logoImage becomes null and paintScreen's logo
                        // drawing is skipped.
                        logoImage = Image.createImage("/titlechar1.png");
                    } catch (Exception ex) {
                        logoImage = null;
                    }
                    transitionFrames = 0;
                    screenId = 0;
                    sound.playIfEnabled(1);
                }
            }
        }
    }
    
    /**
     * 打开pak文件
     */
    public final void openPak() {
        // Table layout: a 16-bit little-endian entry count, then one row per entry ending in that
        // entry's 16-bit little-endian length. The entry bytes follow the table back to back.
        // Example: count bytes 0x34 then 0x12 give 0x1234 = 4660 entries.
        buffer = new byte[1024];
        pakIndex = 0;
        
        try {
            // A "/spakdata" resource selects the 2-byte-row layout. Without it, "/pakdata" is read
            // with its longer rows.
            InputStream is = getClass().getResourceAsStream("/spakdata");
            if (is == null) {
                useSharedPak = false;
                pakStream = new DataInputStream(getClass().getResourceAsStream("/pakdata"));
            } else {
                pakStream = new DataInputStream(is);
                useSharedPak = true;
            }
            
            pakStream.read(buffer, 0, 1);
            byte b1 = buffer[0];
            pakStream.read(buffer, 0, 1);
            byte b2 = buffer[0];
            pakCount = (short) (((b2 & 0xFF) << 8) | (b1 & 0xFF));
            pakOffsets = new short[pakCount];
            
            while (pakIndex < pakCount) {
                // In the "/pakdata" layout each row has 26 bytes before the length: 24 are read
                // one at a time and 2 more through buffer.
                if (!useSharedPak) {
                    for (loopIndex = 0; loopIndex < 24; loopIndex++) {
                        pakStream.readByte();
                    }
                    pakStream.read(buffer, 0, 1);
                    pakStream.read(buffer, 0, 1);
                }
                pakStream.read(buffer, 0, 1);
                b1 = buffer[0];
                pakStream.read(buffer, 0, 1);
                b2 = buffer[0];
                pakOffsets[pakIndex] = (short) (((b2 & 0xFF) << 8) | (b1 & 0xFF));
                pakIndex++;
            }
            
            // After the table, the stream sits at the first entry's bytes, and pakIndex is rewound
            // so readImage starts at entry 0. Any error is swallowed, leaving the table only
            // partly filled.
            pakIndex = 0;
        } catch (Exception e) {
        }
    }
    
    /**
     * 打开指定名称的pak文件
     * @param filename pak文件名
     */
    public final void openPakNamed(String filename) {
        // Same table reading as openPak. It looks for "/<filename>_spakdata" first and falls back
        // to the "/pakdata" layout when that resource is absent.
        buffer = new byte[1024];
        pakIndex = 0;
        
        try {
            InputStream is = getClass().getResourceAsStream("/" + filename + "_spakdata");
            if (is == null) {
                useSharedPak = false;
                pakStream = new DataInputStream(getClass().getResourceAsStream("/pakdata"));
            } else {
                pakStream = new DataInputStream(is);
                useSharedPak = true;
            }
            
            pakStream.read(buffer, 0, 1);
            byte b1 = buffer[0];
            pakStream.read(buffer, 0, 1);
            byte b2 = buffer[0];
            pakCount = (short) (((b2 & 0xFF) << 8) | (b1 & 0xFF));
            pakOffsets = new short[pakCount];
            
            while (pakIndex < pakCount) {
                if (!useSharedPak) {
                    for (loopIndex = 0; loopIndex < 24; loopIndex++) {
                        pakStream.readByte();
                    }
                    pakStream.read(buffer, 0, 1);
                    pakStream.read(buffer, 0, 1);
                }
                pakStream.read(buffer, 0, 1);
                b1 = buffer[0];
                pakStream.read(buffer, 0, 1);
                b2 = buffer[0];
                pakOffsets[pakIndex] = (short) (((b2 & 0xFF) << 8) | (b1 & 0xFF));
                pakIndex++;
            }
            
            pakIndex = 0;
        } catch (Exception e) {
        }
    }
    
    /**
     * 从pak文件中读取图片
     * @param filename 图片文件名
     * @return 读取的图片
     */
    public final Image readImage(String filename) {
        // The filename argument is not used. The next entry in stream order is read,
        // pakOffsets[pakIndex] bytes into buffer, and decoded as an image. Any exception, such as
        // the end of the table, a failed decode or no open stream, returns null without advancing
        // pakIndex.
        try {
            for (int i = 0; i < (pakOffsets[pakIndex]); i++) {
                buffer[i] = pakStream.readByte();
            }
            Image image = Image.createImage(buffer, 0, pakOffsets[pakIndex]);
            pakIndex++;
            return image;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * 加载队伍图像
     */
    public final void loadTeamImages() {
        // 释放所有现有图像
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < 12; j++) {
                spriteImages[i][j] = null;
            }
        }
        System.gc();
        
        // 加载活动队伍的图像
        for (int i = 0; i < 10; i++) {
            boolean loadTeam = false;
            
            if (i == playerTeam || i == aiTeam) {
                loadTeam = true;
            }
            
            if (loadTeam) {
                System.gc();
                switch (i) {
                    case 0: openPakNamed("arg"); break;
                    case 1: openPakNamed("aus"); break;
                    case 2: openPakNamed("brazil"); break;
                    case 3: openPakNamed("china"); break;
                    case 4: openPakNamed("eng"); break;
                    case 5: openPakNamed("germ"); break;
                    case 6: openPakNamed("italy"); break;
                    case 7: openPakNamed("japan"); break;
                    case 8: openPakNamed("southaf"); break;
                    case 9: openPakNamed("usa"); break;
                }
                // These calls must follow the pak's entry order; their string arguments are
                // ignored. Entries fill columns 0, 9, 1, 2, 10, 3, 4, 11, 5, 6 (shared with 8), 12
                // and 7. drawUnits reads walk frames at heading plus 0 or 1, so heading 7's second
                // frame needs column 8. Kick frames sit at columns 9 to 12.
                spriteImages[i][0] = readImage("0");
                spriteImages[i][9] = readImage("6");
                spriteImages[i][1] = readImage("1");
                spriteImages[i][2] = readImage("2");
                spriteImages[i][10] = readImage("7");
                spriteImages[i][3] = readImage("3");
                spriteImages[i][4] = readImage("4");
                spriteImages[i][11] = readImage("7");
                spriteImages[i][5] = readImage("5");
                spriteImages[i][8] = spriteImages[i][6] = readImage("6");
                spriteImages[i][12] = readImage("7");
                spriteImages[i][7] = readImage("7");
                // Each team's pak is closed before the next one opens, because all of them share
                // pakStream and buffer.
                releaseStream();
                System.gc();
            }
        }
    }
    
    /**
     * 加载菜单图像
     */
    public final Image loadMenuImages() {
        // Reads entries of the pak opened by openPak, in stream order, so the assignment order
        // here must match the pak. tileImages[0] is left null. The per-team pictures in column 13
        // come from png files after the pak is released. Any exception nulls the controlled-player
        // marker, which is also the return value, so a null result signals a failed load.
        try {
            tileImages[0] = null;
            tileImages[1] = readImage("");
            tileImages[2] = readImage("");
            tileImages[3] = readImage("");
            tileImages[4] = readImage("");
            tileImages[5] = readImage("");
            tileImages[6] = readImage("");
            tileImages[7] = readImage("");
            tileImages[8] = readImage("");
            tileImages[9] = readImage("");
            tileImages[10] = readImage("");
            tileImages[11] = readImage("");
            tileImages[12] = readImage("");
            tileImages[13] = readImage("");
            tileImages[14] = readImage("");
            tileImages[15] = readImage("");
            arrowRightImage = readImage("");
            arrowLeftImage = readImage("");
            spriteImages[17][0] = readImage("");
            spriteImages[18][0] = readImage("");
            spriteImages[19][0] = readImage("");
            spriteImages[19][1] = readImage("");
            spriteImages[16][0] = readImage("");
            spriteImages[16][1] = readImage("");
            spriteImages[16][2] = readImage("");
            spriteImages[16][3] = readImage("");
            spriteImages[16][4] = readImage("");
            smallImages[1][0] = readImage("");
            smallImages[0][0] = readImage("");
            // One pak entry fills four dust-frame slots and the next fills two, completing row 6
            // from three images.
            smallImages[6][0] = smallImages[6][1] = smallImages[6][6] = smallImages[6][5] = readImage("");
            smallImages[6][2] = smallImages[6][4] = readImage("");
            smallImages[6][3] = readImage("");
            releaseStream();
            spriteImages[0][13] = Image.createImage("/arg.png");
            spriteImages[1][13] = Image.createImage("/aus.png");
            spriteImages[2][13] = Image.createImage("/brazil.png");
            spriteImages[3][13] = Image.createImage("/china.png");
            spriteImages[4][13] = Image.createImage("/eng.png");
            spriteImages[5][13] = Image.createImage("/ger.png");
            spriteImages[6][13] = Image.createImage("/italy.png");
            spriteImages[7][13] = Image.createImage("/japan.png");
            spriteImages[8][13] = Image.createImage("/southaf.png");
            spriteImages[9][13] = Image.createImage("/usa.png");
            
            
        } catch (Exception e) {
            smallImages[0][0] = null;
        }
        return smallImages[0][0];
    }
    
    /**
     * 重置比赛状态
     */
    public final void resetMatchState() {
        // Prepares a fresh match with the player team kicking off. If the ends had been swapped,
        // direction returns to 1 and pendingSwap makes the next setupUnits swap the teams back.
        // Because period was just zeroed, the texts[198] kick-off message is always queued.
        period = 0;
        awayGoals = 0;
        homeGoals = 0;
        matchClock = 0;
        if (direction != 1) {
            pendingSwap = 1;
        }
        direction = 1;
        playPhase = 0;
        kickOffTeam = playerTeam;
        if (period == 0) {
            messageTimer = 0;
            messageText = texts[198];
        }
    }
    
    /**
     * 加载地图文件
     * @param filename 地图文件名
     */
    public final void loadMap(String filename) {
        // File format: one byte of columns, one byte of rows, then columns × rows tile bytes row
        // by row, stored as tileMap[col][row]. Dimensions are signed bytes, so each must be at
        // most 127. Failures are ignored, leaving tileMap filled only as far as it was read.
        try {
            byte[] tempBuffer = new byte[4];
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(filename));
            stream.read(tempBuffer, 0, 1);
            mapCols = tempBuffer[0];
            stream.read(tempBuffer, 0, 1);
            mapRows = tempBuffer[0];
            tileMap = new byte[mapCols][mapRows];
            
            // 初始化地图
            for (int j = 0; j < mapRows; j++) {	
                for (int i = 0; i < mapCols; i++) {
                    tileMap[i][j] = 0;
                }
            }
            
            // 读取地图数据
            for (int j = 0; j < mapRows; j++) {	
                for (int i = 0; i < mapCols; i++) { 
                    stream.read(tempBuffer, 0, 1);
                    tileMap[i][j] = tempBuffer[0];
                }
            }
            
            stream.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * 开始比赛
     */
    public final void startMatch() {
        // Order matters here. mapLoaded = false forces a full respawn, the old map is released
        // before the team images load, the map is read, and every unit is killed before setupUnits
        // rebuilds them from it.
        mapLoaded = false;
        frameCount = 0;
        
        // 重置所有按键状态
        poundPressed = false;
        rightAltPressed = false;
        centerPressed = false;
        upRightPressed = false;
        rightPressed = false;
        keyPound = false;
        keyCenter = false;
        keyDownLeft = false;
        keyRightAlt = false;
        keyLeftAlt = false;
        keyUpAlt = false;
        keyUpLeft = false;
        keyUp = false;
        keyDown = false;
        keyLeft = false;
        keyRight = false;
        downRightPressed = false;
        downLeftPressed = false;
        starPressed = false;
        downAltPressed = false;
        upAltPressed = false;
        leftAltPressed = false;
        keyFire = false;
        keyStar = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        upLeftPressed = false;
        keyUpRight = false;
        keyDownAlt = false;
        keyDownRight = false;
        keySoftLeft = false;
        
        // 释放地图缓冲区
        tileMap = null;
        System.gc();
        
        // 加载队伍图像
        loadTeamImages();
        
        // 加载地图
        loadMap("/maps/level1.MAP");
        
        // 重置单位
        for (int i = 0; i < unitCount; i++) {
            // With every unit dead and mapLoaded false, setupUnits spawns each unit from the new
            // map.
            units[i].life = 0;
        }
        
        // 设置单位
        setupUnits();
    }
    
    /**
     * 设置单位
     */
    final void setupUnits() {
        // Places all units for a kick-off, either by spawning them from the map or by returning
        // live units to their start spots. introTimer shows the scoreboard for 15 frames.
        introTimer = 15;
        // 1 puts the ball on the home kick-off spot at the end. 0, set when a code 46 unit takes
        // the kick-off, puts it on the away spot shifted 2 px up and left.
        int mirrorFlag = 1;
        // The ball starts loose; checkBlock gives it to a player on contact once play resumes.
        ballHolder = unitCount;
        lastTouchUnit = ballHolder;
        
        // Restart path, used after goals and between halves: motion is cleared and each live unit
        // returns to its spawn point.
        if (mapLoaded) {
            // 单位已生成，恢复到起始位置
            for (int i = 0; i < unitCount; i++) {
                if (units[i].life > 0) {
                    units[i].posX = units[i].startX;
                    units[i].posY = units[i].startY;
                    units[i].height = 0;
                    units[i].ticks = 0;
                    units[i].velocityX = 0;
                    units[i].velocityY = 0;
                    units[i].velocityZ = 0;
                    units[i].moving = 0;
                    
                    // 开球方站到开球位置
                    if (units[i].team == playerTeam && kickOffTeam == playerTeam) {
                        if (units[i].mapCode == 26) {
                            units[i].posX = homeKickOffX;
                            units[i].posY = homeKickOffY;
                            mirrorFlag = 1;
                        } else if (units[i].mapCode == 46) {
                            units[i].posX = awayKickOffX;
                            units[i].posY = awayKickOffY;
                            mirrorFlag = 0;
                        }
                    } else if (units[i].team == aiTeam && kickOffTeam == aiTeam) {
                        if (units[i].mapCode == 26) {
                            units[i].posX = homeKickOffX;
                            units[i].posY = homeKickOffY;
                            mirrorFlag = 1;
                        } else if (units[i].mapCode == 46) {
                            units[i].posX = awayKickOffX;
                            units[i].posY = awayKickOffY;
                            mirrorFlag = 0;
                        }
                    }
                    
                    // 处理交换
                    if (pendingSwap == 1) {
                        if (units[i].team == playerTeam) {
                            units[i].team = aiTeam;
                            units[i].type = aiTeam;
                            if (units[i].team == playerTeam) {
                                units[i].maxSpeed = 6;
                            } else {
                                units[i].maxSpeed = (byte) (1 + difficultyLevel + round / 2);
                            }
                        } else if (units[i].team == aiTeam) {
                            units[i].team = playerTeam;
                            units[i].type = playerTeam;
                            if (units[i].team == playerTeam) {
                                units[i].maxSpeed = 6;
                            } else {
                                units[i].maxSpeed = (byte) (1 + difficultyLevel + round / 2);
                            }
                        }
                    }
                }
            }
            // Cleared so the swap happens once per request.
            pendingSwap = 0;
        } else {
            // 首次：根据地图生成单位
            // 重置所有单位
            for (int i = 0; i < unitCount; i++) {
                units[i].life = 0;
            }
            
            // 逐瓦片处理
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    switch (tileMap[col][row]) {
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 34:
                        case 35:
                            // Codes 26 to 35 spawn player-team units and 46 to 55 spawn AI-team
                            // units, centred on their tile at col * 16 + 8; column 10, row 3 gives
                            // (168, 56). mapCode keeps the code for the anchor pass and for
                            // kick-off and goal-kick roles.
                            nearestHomeUnit = spawnUnit(playerTeam, playerTeam);
                            units[nearestHomeUnit].mapCode = tileMap[col][row];
                            units[nearestHomeUnit].posX = col * tileSize + (tileSize >> 1);
                            units[nearestHomeUnit].posY = row * tileSize + (tileSize >> 1);
                            units[nearestHomeUnit].startX = units[nearestHomeUnit].posX;
                            units[nearestHomeUnit].startY = units[nearestHomeUnit].posY;
                            // Codes 35 and 55 anchor at their own spawn point. moveUnit keeps
                            // these units close to it, and resolveMove places them for goal kicks.
                            if (tileMap[col][row] == 55 || tileMap[col][row] == 35) {
                                units[nearestHomeUnit].anchorX = units[nearestHomeUnit].startX;
                                units[nearestHomeUnit].anchorY = units[nearestHomeUnit].startY;
                            }
                            tileMap[col][row] = tileMap[col - 1][row];
                            break;
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 50:
                        case 51:
                        case 52:
                        case 53:
                        case 54:
                        case 55: {
                            byte unit = spawnUnit(aiTeam, aiTeam);
                            units[unit].mapCode = tileMap[col][row];
                            units[unit].posX = col * tileSize + (tileSize >> 1);
                            units[unit].posY = row * tileSize + (tileSize >> 1);
                            units[unit].startX = units[unit].posX;
                            units[unit].startY = units[unit].posY;
                            if (tileMap[col][row] == 55 || tileMap[col][row] == 35) {
                                units[unit].anchorX = units[unit].startX;
                                units[unit].anchorY = units[unit].startY;
                            }
                            tileMap[col][row] = tileMap[col - 1][row];
                            break;
                        }
                        case 69: {
                            // Code 69 spawns the ball at the map's horizontal centre on that row.
                            // A type-19 unit is then spawned at the same point.
                            ballUnit = spawnUnit((byte) 16, 16);
                            units[ballUnit].posX = mapCols * tileSize >> 1;
                            units[ballUnit].posY = row * tileSize + (tileSize >> 1);
                            units[ballUnit].startX = units[ballUnit].posX;
                            units[ballUnit].startY = units[ballUnit].posY;
                            byte unit = spawnUnit((byte) 19, 19);
                            units[unit].posX = mapCols * tileSize >> 1;
                            units[unit].posY = row * tileSize + (tileSize >> 1);
                            units[unit].startX = units[unit].posX;
                            units[unit].startY = units[unit].posY;
                            tileMap[col][row] = tileMap[col - 1][row];
                            break;
                        }
                        case 70:
                            // Kick-off spots record a position only; no unit is spawned.
                            homeKickOffX = col * tileSize + (tileSize >> 1);
                            homeKickOffY = row * tileSize + (tileSize >> 1);
                            tileMap[col][row] = tileMap[col - 1][row];
                            break;
                        case 71:
                            awayKickOffX = col * tileSize + (tileSize >> 1);
                            awayKickOffY = row * tileSize + (tileSize >> 1);
                            tileMap[col][row] = tileMap[col - 1][row];
                            break;
                        case 72: {
                            // Type 18 is shifted 4 px right and down, type 17 only right.
                            // drawUnits raises type 17 by a further 12 px.
                            byte unit = spawnUnit((byte) 18, 18);
                            units[unit].posX = col * tileSize + (tileSize >> 1);
                            units[unit].posY = row * tileSize + (tileSize >> 1);
                            units[unit].posX += 4;
                            units[unit].posY += 4;
                            units[unit].startX = units[unit].posX;
                            units[unit].startY = units[unit].posY;
                            tileMap[col][row] = tileMap[col - 1][row];
                            break;
                        }
                        case 73: {
                            byte unit = spawnUnit((byte) 17, 17);
                            units[unit].posX = col * tileSize + (tileSize >> 1);
                            units[unit].posY = row * tileSize + (tileSize >> 1);
                            units[unit].posX += 4;
                            units[unit].startX = units[unit].posX;
                            units[unit].startY = units[unit].posY;
                            tileMap[col][row] = tileMap[col - 1][row];
                            break;
                        }
                    }
                }
            }
            
            // 设置单位锚点
            for (int row = 0; row < mapRows; row++) {
                for (int col = 0; col < mapCols; col++) {
                    switch (tileMap[col][row]) {
                        case 36:
                        case 37:
                        case 38:
                        case 39:
                        case 40:
                        case 41:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 56:
                        case 57:
                        case 58:
                        case 59:
                        case 60:
                        case 61:
                        case 62:
                        case 63:
                        case 64:
                        case 65:
                            for (int i = 0; i < unitCount; i++) {
                                if (units[i].mapCode == tileMap[col][row] - 10) {
                                    units[i].anchorX = col * tileSize + (tileSize >> 1);
                                    units[i].anchorY = row * tileSize + (tileSize >> 1);
                                    tileMap[col][row] = tileMap[col - 1][row];
                                }
                                if (units[i].team == playerTeam && kickOffTeam == playerTeam) {
                                    if (units[i].mapCode == 26) {
                                        units[i].posX = homeKickOffX;
                                        units[i].posY = homeKickOffY;
                                        mirrorFlag = 1;
                                    } else if (units[i].mapCode == 46) {
                                        units[i].posX = awayKickOffX;
                                        units[i].posY = awayKickOffY;
                                        mirrorFlag = 0;
                                    }
                                } else if (units[i].team == aiTeam && kickOffTeam == aiTeam) {
                                    if (units[i].mapCode == 26) {
                                        units[i].posX = homeKickOffX;
                                        units[i].posY = homeKickOffY;
                                        mirrorFlag = 1;
                                    } else if (units[i].mapCode == 46) {
                                        units[i].posX = awayKickOffX;
                                        units[i].posY = awayKickOffY;
                                        mirrorFlag = 0;
                                    }
                                }
                            }
                            break;
                    }
                }
            }
            // Units have just been spawned on the current teams, so any pending swap is dropped.
            pendingSwap = 0;
            mapLoaded = true;
            
            // 随机填充空瓦片
            int terrainType = 0;
            int secondTerrain = 1;
            int firstTerrain = 0;
            for (int row = 0; row < mapRows; row += 2) {
                for (int col = 0; col < mapCols; col += 2) {
                    if (tileMap[col][row] <= 1) {
                        tileMap[col][row] = (byte) (randomPositive() % 5 + terrainType * 5 + 1);
                    }
                    if (tileMap[col + 1][row] <= 1) {
                        tileMap[col + 1][row] = (byte) (randomPositive() % 5 + terrainType * 5 + 1);
                    }
                    if (tileMap[col][row + 1] <= 1) {
                        tileMap[col][row + 1] = (byte) (randomPositive() % 5 + terrainType * 5 + 1);
                    }
                    if (tileMap[col + 1][row + 1] <= 1) {
                        tileMap[col + 1][row + 1] = (byte) (randomPositive() % 5 + terrainType * 5 + 1);
                    }
                    if (terrainType == firstTerrain) {
                        terrainType = secondTerrain;
                    } else {
                        terrainType = firstTerrain;
                    }
                }
                if (firstTerrain == 0) {
                    firstTerrain = 2;
                    secondTerrain = 0;
                } else {
                    firstTerrain = 0;
                    secondTerrain = 1;
                }
                terrainType = firstTerrain;
            }
        }
        
        // 设置最终球位置
        if (mirrorFlag == 1) {
            units[ballUnit].posX = homeKickOffX;
            units[ballUnit].posY = homeKickOffY;
            return;
        }
        units[ballUnit].posX = awayKickOffX - 2;
        units[ballUnit].posY = awayKickOffY - 2;
    }
    
    /**
     * 生成单位
     * @param type 单位类型
     * @param team 所属队伍
     * @return 生成的单位索引
     */
    final byte spawnUnit(byte type, int team) {
        // Takes the first slot with life 0. When every slot is in use it returns unitCount and
        // changes nothing, so the result is a valid index only when it is below unitCount.
        int unitIndex = 0;
        
        // 查找可用单位
        for (unitIndex = 0; unitIndex < unitCount; unitIndex++) {
            if (units[unitIndex].life == 0) {
                break;
            }
        }
        
        if (unitIndex == unitCount) {
            return (byte) unitIndex;
        }
        
        // Default position (160, 160), ten tiles in; callers move the unit straight afterwards.
        units[unitIndex].posX = 10;
        units[unitIndex].posY = 10;
        units[unitIndex].posX *= 16;
        units[unitIndex].posY *= 16;
        units[unitIndex].boxWidth = 21;
        units[unitIndex].boxHeight = 22;
        units[unitIndex].height = 0;
        units[unitIndex].velocityX = 0;
        units[unitIndex].velocityY = 0;
        units[unitIndex].moving = 0;
        units[unitIndex].ticks = 0;
        units[unitIndex].type = type;
        units[unitIndex].team = (byte) team;
        units[unitIndex].state = 0;
        
        // 根据类型设置单位属性
        if (type == 19) {
            units[unitIndex].frames = 2;
            units[unitIndex].frameDelay = 2;
            units[unitIndex].life = 100;
            units[unitIndex].friction = 1;
            units[unitIndex].acceleration = 3;
            units[unitIndex].maxSpeed = 6;
        } else if (type == 16) {  // 球
            units[unitIndex].frames = 2;
            units[unitIndex].frameDelay = 1;
            units[unitIndex].gravity = -1;
            units[unitIndex].life = 100;
            units[unitIndex].boxWidth = 12;
            units[unitIndex].boxHeight = 12;
            units[unitIndex].friction = 1;
            units[unitIndex].maxSpeed = 6;
        } else if (type < 16) {  // 球员
            units[unitIndex].frames = 2;
            units[unitIndex].frameDelay = 2;
            units[unitIndex].life = 100;
            units[unitIndex].friction = 2;
            units[unitIndex].acceleration = 3;
            if (type == playerTeam) {
                units[unitIndex].maxSpeed = 6;
            } else {
                units[unitIndex].maxSpeed = (byte) (1 + difficultyLevel + round / 2);
            }
        } else if (type == 18 || type == 17) {  // 地图元素
            units[unitIndex].life = 100;
            units[unitIndex].boxWidth = 8;
            units[unitIndex].boxHeight = 22;
        }
        
        // Random starting heading from 0 to 7, which also picks the unit's first drawn frame.
        units[unitIndex].heading = (byte) (randomPositive() % 8);
        units[unitIndex].gravity = 0;
        loopIndex = 0;
        return (byte) unitIndex;
    }
    
    /**
     * 计算水平视口位置，并更新水平像素偏移
     * @param pos 视口中心的X坐标
     * @return 视口左边的X坐标
     */
    final int clampScrollX(int pos) {
        // Returns the world x of the view's left edge for a view centred near pos, and sets
        // scrollX to the sub-tile remainder. Example with screenWidth 176 and pos 200: scrollX =
        // 192 - 200 = -8; half-width 88 % 16 = 8, so pos becomes 200 + 8 - 16 = 192 and the offset
        // is 192 - 88 = 104. The offset is clamped to 0 to mapWidth - screenWidth, and at either
        // limit scrollX is reset to 0 so tiles line up with the screen edge.
        scrollX = (byte) ((pos >> tileShift << tileShift) - pos);
        if ((screenWidth >> 1) % tileSize != 0) {
            pos = pos + (screenWidth >> 1) % tileSize - tileSize;
        }
        int offset = pos - (screenWidth >> 1);
        if (offset < 0) {
            offset = 0;
        } else if (offset > (mapCols << tileShift) - screenWidth) {
            offset = (mapCols << tileShift) - screenWidth;
        }
        if (offset == 0) {
            scrollX = 0;
        } else if (offset >= (mapCols << tileShift) - screenWidth) {
            scrollX = 0;
        }
        return offset;
    }
    
    /**
     * 计算垂直视口位置，并更新垂直像素偏移
     * @param pos 视口中心的Y坐标
     * @return 视口上边的Y坐标
     */
    final int clampScrollY(int pos) {
        // Vertical counterpart of clampScrollX, using screenHeight and mapRows: it returns the
        // world y of the view's top edge and sets scrollY.
        scrollY = (byte) ((pos >> tileShift << tileShift) - pos);
        if ((screenHeight >> 1) % tileSize != 0) {
            pos = pos + (screenHeight >> 1) % tileSize - tileSize;
        }
        int offset = pos - (screenHeight >> 1);
        if (offset < 0) {
            offset = 0;
        } else if (offset > (mapRows << tileShift) - screenHeight) {
            offset = (mapRows << tileShift) - screenHeight;
        }
        if (offset == 0) {
            scrollY = 0;
        } else if (offset >= (mapRows << tileShift) - screenHeight) {
            scrollY = 0;
        }
        return offset;
    }
    
    /**
     * 绘制比赛场地
     * @param g 图形对象
     */
    final void drawPitch(Graphics g) {
        // With tiles off, a flat fill replaces them, and the pitch lines below are still drawn.
        if (showTiles == 0) {
            g.setColor(0x1A7319);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        
        int ballX = units[ballUnit].posX;
        int ballY = units[ballUnit].posY;
        // The camera follows the ball, so a ball unit must exist before anything is drawn.
        int viewX = clampScrollX(ballX);
        int viewY = clampScrollY(ballY);
        
        int startCol = viewX >> tileShift;
        int startRow = viewY >> tileShift;
        // One extra column and row cover tiles that are partly on screen; both ends are then
        // clipped to the map.
        int endCol = startCol + (screenWidth >> tileShift) + 1;
        int endRow = startRow + (screenHeight >> tileShift) + 1;
        
        if (endCol > mapCols) {
            endCol = mapCols;
        }
        if (endRow > mapRows) {
            endRow = mapRows;
        }
        
        if (showTiles == 1) {
            for (int i = startRow; i < endRow; i++) {
                for (int j = startCol; j < endCol; j++) {
                    // Cells of 20 and above are not drawn. tileImages must hold an image for every
                    // value that reaches this call.
                    if (tileMap[j][i] < 20) {
                        drawImageAt(g, tileImages[tileMap[j][i]], (j - startCol) * tileSize + scrollX, (i - startRow) * tileSize + scrollY, Graphics.LEFT | Graphics.TOP);
                    }
                }
            }
        }
        
        // 绘制边界
        int startX = -startCol * tileSize + scrollX;
        int startY = -startRow * tileSize + scrollY;
        int fieldWidth = mapCols * tileSize;
        int fieldHeight = mapRows * tileSize;
        
        g.setColor(0xFFFFFF);
        // The touchline rectangle is inset 7 tiles at the sides and 5 tiles at the ends, the same
        // limits isBallOutOfBounds uses. The centre circle and the boxes use fixed tile offsets
        // centred on tile 24 (x = 384), and the goal frames span x 328 to 440, around the 344 to
        // 436 scoring range in resolveMove. Changing the map width means changing these constants
        // too.
        g.drawRect(startX + 7 * tileSize, startY + 5 * tileSize, fieldWidth - 14 * tileSize, fieldHeight - 10 * tileSize);
        g.drawArc(startX + 21 * tileSize, startY + 21 * tileSize, 6 * tileSize, 6 * tileSize, 0, 360);
        g.drawLine(startX + 7 * tileSize, startY + fieldHeight / 2, startX + fieldWidth - 7 * tileSize, startY + fieldHeight / 2);
        g.drawRect(startX + 21 * tileSize - 8, startY + 5 * tileSize, 7 * tileSize, 2 * tileSize);
        g.drawRect(startX + 16 * tileSize, startY + 5 * tileSize, 16 * tileSize, 5 * tileSize);
        g.drawArc(startX + 16 * tileSize + 6 * tileSize, startY + 9 * tileSize, 4 * tileSize, 2 * tileSize, 180, 180);
        g.drawRect(startX + 21 * tileSize - 8, startY + fieldHeight - 7 * tileSize, 7 * tileSize, 2 * tileSize);
        g.drawRect(startX + 16 * tileSize, startY + fieldHeight - 10 * tileSize, 16 * tileSize, 5 * tileSize);
        g.drawArc(startX + 16 * tileSize + 6 * tileSize, startY + fieldHeight - 10 * tileSize - 1 * tileSize, 4 * tileSize, 2 * tileSize, 0, 180);
    }
    
    /**
     * 在指定位置绘制图像
     * @param g 图形对象
     * @param img 图像
     * @param x X坐标
     * @param y Y坐标
     * @param anchor 锚点
     */
    public final void drawImageAt(Graphics g, Image img, int x, int y, int anchor) {
        g.drawImage(img, x, y, anchor);
    }
    
    /**
     * 更新玩家控制的单位
     * @param g 图形对象
     */
    protected final void updateControlledUnit(Graphics g) {
        // Cleared each frame, so the player stops as soon as no direction key is held.
        units[nearestHomeUnit].moving = 0;
        
        // 方向键
        if (keyUp || keyUpAlt || upPressed || upAltPressed) {
            units[nearestHomeUnit].heading = 0;
            units[nearestHomeUnit].moving = 1;
        }
        if (keyRight || keyRightAlt || rightPressed || rightAltPressed) {
            units[nearestHomeUnit].heading = 2;
            units[nearestHomeUnit].moving = 1;
        }
        if (keyDown || keyDownAlt || downPressed || downAltPressed) {
            units[nearestHomeUnit].heading = 4;
            units[nearestHomeUnit].moving = 1;
        }
        if (keyLeft || keyLeftAlt || leftPressed || leftAltPressed) {
            units[nearestHomeUnit].heading = 6;
            units[nearestHomeUnit].moving = 1;
        }
        
        // 斜向
        if (units[nearestHomeUnit].type == playerTeam || units[nearestHomeUnit].type == aiTeam) {
            // Diagonals come from dedicated keys or from pairs of straight keys, and override the
            // straight heading: 1 up-right, 3 down-right, 5 down-left, 7 up-left.
            if (keyUpRight || (keyUpAlt && keyRightAlt) || (keyUp && keyRight) || upRightPressed || upAltPressed && rightAltPressed || upPressed && rightPressed) {
                units[nearestHomeUnit].heading = 1;
                units[nearestHomeUnit].moving = 1;
            }
            if (keyDownRight || ((keyDownAlt || keyCenter) && keyRightAlt) || (keyDown && keyRight) || downRightPressed || (downAltPressed || centerPressed) && rightAltPressed || downPressed && rightPressed) {
                units[nearestHomeUnit].heading = 3;
                units[nearestHomeUnit].moving = 1;
            }
            if (keyDownLeft || ((keyDownAlt || keyCenter) && keyLeftAlt) || (keyDown && keyLeft) || downLeftPressed || (downAltPressed || centerPressed) && leftAltPressed || downPressed && leftPressed) {
                units[nearestHomeUnit].heading = 5;
                units[nearestHomeUnit].moving = 1;
            }
            if (keyUpLeft || (keyUpAlt && keyLeftAlt) || (keyUp && keyLeft) || upLeftPressed || upAltPressed && leftAltPressed || upPressed && leftPressed) {
                units[nearestHomeUnit].heading = 7;
                units[nearestHomeUnit].moving = 1;
            }
        }
        
        // 射击和动作
        if (keyStar || starPressed || keyPound || keyFire || poundPressed) {
            // Fire or pound requests a shot at goal. Star alone leaves shooting at 0, so kickBall
            // passes instead.
            if (keyFire || poundPressed) {
                units[nearestHomeUnit].shooting = 1;
            }
            // With the ball, kickTimer = 1 starts a kick, and updateUnits fires it once the timer
            // reaches 2. While the key stays down this line sets the timer back to 1 every frame,
            // so the kick goes off on the frame after release. ticks are reset only when a new
            // kick begins, restarting its animation.
            if (ballHolder == nearestHomeUnit) {
                if (units[nearestHomeUnit].kickTimer == 0) {
                    units[nearestHomeUnit].ticks = 0;
                }
                units[nearestHomeUnit].kickTimer = 1;
            } else {
                // Without the ball: if grounded, off cooldown and the ball is in the air, the
                // player jumps by adding 5 to 7 to vertical speed. A tackle also starts, and its
                // animation restarts only when no tackle was already running.
                if (units[nearestHomeUnit].height == 0 && units[ballUnit].height > 0 && units[nearestHomeUnit].touchCooldown == 0) {
                    units[nearestHomeUnit].velocityZ += 5 + randomPositive() % 3;
                }
                if (units[nearestHomeUnit].tackling == 0) {
                    units[nearestHomeUnit].ticks = 0;
                }
                units[nearestHomeUnit].tackling = 1;
            }
        }
        
        // 重置一次性按键状态
        poundPressed = false;
        starPressed = false;
        downRightPressed = false;
        downAltPressed = false;
        downLeftPressed = false;
        rightAltPressed = false;
        centerPressed = false;
        leftAltPressed = false;
        upAltPressed = false;
        upRightPressed = false;
        upLeftPressed = false;
        rightPressed = false;
        leftPressed = false;
        downPressed = false;
        upPressed = false;
        
        // When the canvas is not shown, held-key flags are cleared so no direction or action stays
        // stuck on.
        if (!GameEngine.canvas.isShown()) {
            keyStar = false;
            keyFire = false;
            keyUp = false;
            keyDown = false;
            keyRight = false;
            keyLeft = false;
            keyLeftAlt = false;
            keyRightAlt = false;
            keyUpAlt = false;
            keyCenter = false;
            keyUpLeft = false;
            keyUpRight = false;
            keyDownAlt = false;
            keyDownLeft = false;
            keyDownRight = false;
            keySoftLeft = false;
            keyPound = false;
        }
        
        updateUnitPose(units[nearestHomeUnit]);
    }
    
    /**
     * 根据距离计算初速度
     * @param distance 距离
     * @return 速度
     */
    final int stepsForDistance(int distance) {
        // Finds the launch speed for a kick over distance pixels by simulating a ramp: speed rises
        // by 1 on each frame whose number is a multiple of 4, and each frame adds the current
        // speed to the distance covered. The distance is capped at 12% of the map height in
        // pixels. Example from frameCount 0 with distance 20: the running totals are 1, 2, 3, 4,
        // 6, 8, 10, 12, 15, 18, 21, so the speed returned is 3. The sign follows distance, and 0
        // returns 0.
        int maxSteps = Math.min(Math.abs(distance), mapRows * tileSize * 12 / 100);
        int stepCount = 0;
        int currentFrame = frameCount;
        int speed = 0;
        
        while (stepCount < maxSteps) {
             if (currentFrame % 4 == 0) {
              	speed++;
             }
             stepCount += speed;
            currentFrame++;
        }
        
        if (distance < 0) {
            return -speed;
        } else {
            return speed;
        }
    }
    
    /**
     * 应用物理
     * @param unit 单位引用
     * @param canMoveX 允许水平移动
     * @param canMoveY 允许垂直移动
     * @param unitIndex 单位索引
     */
    protected final void applyPhysics(Sprite unit, byte canMoveX, byte canMoveY, int unitIndex) {
        // Only grounded units with moving set accelerate, by (acceleration + 2) × moving along
        // their heading on each axis allowed. A player with acceleration 3 gains 5 per frame and
        // reaches its cap of 6 on the second frame.
        if (unit.moving != 0 && unit.height == 0) {
            switch (unit.heading) {
                case 0:
                    if (canMoveY == 1) {
                        unit.velocityY -= (unit.acceleration + 2) * unit.moving;
                    }
                    break;
                case 1:
                    if (canMoveX == 1) {
                        unit.velocityX += (unit.acceleration + 2) * unit.moving;
                    }
                    if (canMoveY == 1) {
                        unit.velocityY -= (unit.acceleration + 2) * unit.moving;
                    }
                    break;
                case 2:
                    if (canMoveX == 1) {
                        unit.velocityX += (unit.acceleration + 2) * unit.moving;
                    }
                    break;
                case 3:
                    if (canMoveX == 1) {
                        unit.velocityX += (unit.acceleration + 2) * unit.moving;
                    }
                    if (canMoveY == 1) {
                        unit.velocityY += (unit.acceleration + 2) * unit.moving;
                    }
                    break;
                case 4:
                    if (canMoveY == 1) {
                        unit.velocityY += (unit.acceleration + 2) * unit.moving;
                    }
                    break;
                case 5:
                    if (canMoveX == 1) {
                        unit.velocityX -= (unit.acceleration + 2) * unit.moving;
                    }
                    if (canMoveY == 1) {
                        unit.velocityY += (unit.acceleration + 2) * unit.moving;
                    }
                    break;
                case 6:
                    if (canMoveX == 1) {
                        unit.velocityX -= (unit.acceleration + 2) * unit.moving;
                    }
                    break;
                case 7:
                    if (canMoveX == 1) {
                        unit.velocityX -= (unit.acceleration + 2) * unit.moving;
                    }
                    if (canMoveY == 1) {
                        unit.velocityY -= (unit.acceleration + 2) * unit.moving;
                    }
                    break;
            }
            
            // The ball holder's cap is one lower, so a player runs slower while carrying the ball.
            byte maxSpeed;
            if (unitIndex == ballHolder) {
                maxSpeed = (byte) (unit.maxSpeed - 1);
            } else {
                maxSpeed = unit.maxSpeed;
            }
            
            // Caps are applied only on frames where the unit accelerates. A kicked ball, whose
            // moving stays 0, keeps whatever speed kickBall gives it.
            if (unit.velocityX > maxSpeed) {
                unit.velocityX = maxSpeed;
            }
            if (unit.velocityY > maxSpeed) {
                unit.velocityY = maxSpeed;
            }
            if (unit.velocityZ > maxSpeed) {
                unit.velocityZ = maxSpeed;
            }
            if (unit.velocityX < -maxSpeed) {
                unit.velocityX = (byte) (-maxSpeed);
            }
            if (unit.velocityY < -maxSpeed) {
                unit.velocityY = (byte) (-maxSpeed);
            }
            if (unit.velocityZ < -maxSpeed) {
                unit.velocityZ = (byte) (-maxSpeed);
            }
            unit.ticks++;
        }
        
        // 应用摩擦力
        if (unit.type == 16) {
            if (frameCount % 4 == 0) {
                if (unit.velocityX > 0) {
                    unit.velocityX -= unit.friction;
                    if (unit.velocityX < 0) {
                        unit.velocityX = 0;
                    }
                }
                if (unit.velocityX < 0) {
                    unit.velocityX += unit.friction;
                    if (unit.velocityX > 0) {
                        unit.velocityX = 0;
                    }
                }
                if (unit.velocityY > 0) {
                    unit.velocityY -= unit.friction;
                    if (unit.velocityY < 0) {
                        unit.velocityY = 0;
                    }
                }
                if (unit.velocityY < 0) {
                    unit.velocityY += unit.friction;
                    if (unit.velocityY > 0) {
                        unit.velocityY = 0;
                    }
                }
            }
        } else {
            if (frameCount % 2 == 0) {
                if (unit.velocityX > 0) {
                    unit.velocityX -= unit.friction;
                    if (unit.velocityX < 0) {
                        unit.velocityX = 0;
                    }
                }
                if (unit.velocityX < 0) {
                    unit.velocityX += unit.friction;
                    if (unit.velocityX > 0) {
                        unit.velocityX = 0;
                    }
                }
                if (unit.velocityY > 0) {
                    unit.velocityY -= unit.friction;
                    if (unit.velocityY < 0) {
                        unit.velocityY = 0;
                    }
                }
                if (unit.velocityY < 0) {
                    unit.velocityY += unit.friction;
                    if (unit.velocityY > 0) {
                        unit.velocityY = 0;
                    }
                }
            }
        }
        
        // gravity is added to velocityY, a screen-space drift that effects use. Height has its own
        // fall: velocityZ drops by 1 every frame. Example: a launch with velocityZ 6 gives heights
        // 5, 9, 12, 14, 15, 15, 14 and so on.
        unit.velocityY += unit.gravity;
        unit.velocityZ--;
        unit.posX += unit.velocityX;
        unit.posY += unit.velocityY;
        unit.height += unit.velocityZ;
        
        // The ball's frames advance only while it rolls loose or while its holder moves, so a
        // still ball does not spin.
        if (unit.type == 16) {
            boolean pendingTick = false;
            if (ballHolder == unitCount) {
                if (unit.velocityX != 0 || unit.velocityY != 0) {
                    pendingTick = true;
                }
            } else if (units[ballHolder].velocityX != 0 || units[ballHolder].velocityY != 0) {
                pendingTick = true;
            }
            
            if (pendingTick == true) {
                unit.ticks += 1;
            }
        }
        
        // Wraps the animation counter after frames × frameDelay ticks, which are 2 × 2 = 4 for
        // players.
        if (unit.ticks >= unit.frames * unit.frameDelay) {
            unit.ticks = 0;
        }
        
        // 检查是否落地
        if (unit.height < 0) {
            if (unit.type == 16 && units[unitIndex].velocityZ < 0) {
                units[unitIndex].velocityZ = (byte) Math.max(-units[unitIndex].velocityZ - 3, 0);
            } else {
                unit.velocityZ = 0;
            }
            unit.height = 0;
        }
    }
    
    /**
     * 根据朝向更新上下朝向标志
     * @param unit 单位引用
     */
    final void updateUnitPose(Sprite unit) {
        // Headings 7, 0 and 1 face up and 3, 4 and 5 face down. Headings 2 and 6 leave facingUp
        // unchanged, so a sideways runner keeps its last vertical facing, which updateAi uses when
        // deciding on a shot.
        byte facing = unit.heading;
        
        if (facing == 7 || facing == 0 || facing == 1) {
            unit.facingUp = 1;
        } else {
            if (facing == 3 || facing == 4 || facing == 5) {
                unit.facingUp = 0;
            }
        }
    }
    
    /**
     * 检查球是否出界
     * @return 是否出界
     */
    final boolean isBallOutOfBounds() {
        // True when the ball's centre leaves the touchline rectangle: x outside 7 tiles to width
        // minus 7 tiles, or y outside 5 tiles to height minus 5 tiles. It uses the same figures
        // drawPitch uses for the lines.
        int fieldWidth = mapCols * tileSize;
        int fieldHeight = mapRows * tileSize;
        int endMargin = 5 * tileSize;
        int sideMargin = 7 * tileSize;
        int rightLine = fieldWidth - sideMargin;
        int bottomLine = fieldHeight - endMargin;
        
        return (units[ballUnit].posX > rightLine) ||
            (units[ballUnit].posX < sideMargin) ||
            (units[ballUnit].posY > bottomLine) ||
            (units[ballUnit].posY < endMargin);
    }
    
    /**
     * 处理单位踢球（射门或传球）
     * @param unitIndex 单位索引
     */
    final void kickBall(byte unitIndex) {
        Bounds bounds;
        
        // A still kicker advances its kick frames here; a moving one advances them in
        // applyPhysics.
        if (units[unitIndex].moving == 0) {
            units[unitIndex].ticks += 1;
        }
        
        // Only the ball holder actually kicks. For any other unit this call just clears the kick
        // state below.
        if (unitIndex == ballHolder) {
            if (units[unitIndex].shooting == 1) {
                if (unitIndex == ballHolder) {
                    sound.playIfEnabled(1);
                }
                // A shot aims at the goal the holder's team attacks. findTarget reads
                // units[ballHolder], so it runs before the ball is released below.
                bounds = findTarget(units[unitIndex].team, units[unitIndex].posX, units[unitIndex].posY, units[unitIndex].heading, 1);
                if (bounds.right != unitCount) {
                    int dx = bounds.left - units[unitIndex].posX;
                    int dy = bounds.top - units[unitIndex].posY;
                    
                    // 计算速度
                    units[ballUnit].velocityX = (byte) stepsForDistance(dx);
                    units[ballUnit].velocityY = (byte) stepsForDistance(dy);
                    
                    // 计算弹起速度
                    if (Math.abs(units[ballUnit].velocityX) > Math.abs(units[ballUnit].velocityY)) {
                        units[ballUnit].velocityZ = (byte) (Math.abs(units[ballUnit].velocityX) * 5 / 5);
                    } else {
                        units[ballUnit].velocityZ = (byte) (Math.abs(units[ballUnit].velocityY) * 5 / 5);
                    }
                    
                    // 根据朝向添加提升
                    switch (units[unitIndex].heading) {
                        case 0:
                            units[ballUnit].velocityY = (byte) (units[ballUnit].velocityY - 6);
                            break;
                        case 1:
                            units[ballUnit].velocityX = (byte) (units[ballUnit].velocityX + 6);
                            units[ballUnit].velocityY = (byte) (units[ballUnit].velocityY - 6);
                            break;
                        case 2:
                            units[ballUnit].velocityX = (byte) (units[ballUnit].velocityX + 6);
                            break;
                        case 3:
                            units[ballUnit].velocityX = (byte) (units[ballUnit].velocityX + 6);
                            units[ballUnit].velocityY = (byte) (units[ballUnit].velocityY + 6);
                            break;
                        case 4:
                            units[ballUnit].velocityY = (byte) (units[ballUnit].velocityY + 6);
                            break;
                        case 5:
                            units[ballUnit].velocityX = (byte) (units[ballUnit].velocityX - 6);
                            units[ballUnit].velocityY = (byte) (units[ballUnit].velocityY + 6);
                            break;
                        case 6:
                            units[ballUnit].velocityX = (byte) (units[ballUnit].velocityX - 6);
                            break;
                        case 7:
                            units[ballUnit].velocityX = (byte) (units[ballUnit].velocityX - 6);
                            units[ballUnit].velocityY = (byte) (units[ballUnit].velocityY - 6);
                            break;
                    }
                    
                    // 应用球员速度
                    units[ballUnit].velocityX = (byte) (units[ballUnit].velocityX + units[unitIndex].velocityX / 2);
                    units[ballUnit].velocityY = (byte) (units[ballUnit].velocityY + units[unitIndex].velocityY / 2);
                    units[ballUnit].velocityZ = (byte) (units[ballUnit].velocityZ + units[unitIndex].velocityZ / 2);
                    
                    // 添加随机误差
                    units[ballUnit].velocityX += randomPositive() % 11 - 5;
                    units[ballUnit].velocityY += randomPositive() % 5 - 2;
                    units[ballUnit].velocityZ += randomPositive() % 3 - 1;
                }
            } else {
                if (unitIndex == ballHolder) {
                    sound.playIfEnabled(3);
                }
                // A pass aims at a teammate ahead, or at the goal when none qualifies. It gets no
                // heading boost and no random error.
                bounds = findTarget(units[unitIndex].team, units[unitIndex].posX, units[unitIndex].posY, units[unitIndex].heading, 2);
                if (bounds.right != unitCount) {
                    int dx = bounds.left - units[unitIndex].posX;
                    int dy = bounds.top - units[unitIndex].posY;
                    units[ballUnit].velocityX = (byte) stepsForDistance(dx);
                    units[ballUnit].velocityY = (byte) stepsForDistance(dy);
                    if (Math.abs(units[ballUnit].velocityX) > Math.abs(units[ballUnit].velocityY)) {
                        units[ballUnit].velocityZ = (byte) (Math.abs(units[ballUnit].velocityX) * 5 / 5);
                    } else {
                        units[ballUnit].velocityZ = (byte) (Math.abs(units[ballUnit].velocityY) * 5 / 5);
                    }
                }
            }
            // The ball is released, and the 5-frame cooldown, counted down in updateUnits, keeps
            // checkBlock from handing it straight back to the kicker.
            ballHolder = unitCount;
            units[unitIndex].touchCooldown = 5;
        }
        
        // Cleared for every caller, so a kick request by a unit without the ball simply lapses.
        units[unitIndex].kickTimer = 0;
        units[unitIndex].shooting = 0;
        units[unitIndex].ticks = 0;
    }
    
    /**
     * 查找目标
     * @param team 队伍
     * @param x X坐标
     * @param y Y坐标
     * @param heading 朝向
     * @param targetType 目标类型 (1=球门, 2=队友)
     * @return 边界信息
     */
    final Bounds findTarget(int team, int x, int y, int heading, int targetType) {
        // Returns a Bounds with left and top as the target point, right as the target index
        // (unitCount + 1 for the top goal, unitCount + 2 for the bottom goal) and bottom as a
        // distance. targetType 2 tries to find a teammate to pass to; when none qualifies, or for
        // targetType 1, it aims at a goal.
        int distance = 0;
        int absDistance = 4096;
        byte targetIndex = unitCount;
        int unitIndex = 0;
        
        Bounds result = new Bounds();
        int dx = 0;
        int dy = 0;
        
        if (targetType == 2) {
            for (unitIndex = 0; unitIndex < unitCount; unitIndex++) {
                if (unitIndex != nearestHomeUnit) {
                    dx = Math.abs(x - units[unitIndex].posX);
                    dy = Math.abs(y - units[unitIndex].posY);
                    distance = dx + dy;
                    // A teammate qualifies if alive, not the controlled unit, and at least
                    // boxHeight × 5 away in Manhattan distance (110 px for players). It must also
                    // be more than 60 px ahead along the heading's main axis: headings 0, 1 and 7
                    // look up, 3, 4 and 5 down, 2 right and 6 left. The nearest qualifying
                    // teammate wins.
                    if (distance >= units[unitIndex].boxHeight * 5 && units[unitIndex].team == team && units[unitIndex].life > 0) {
                        switch (heading) {
                            case 0:
                            case 1:
                            case 7:
                                if (units[unitIndex].posY < y && dy > 60 && distance < absDistance) {
                                    absDistance = distance;
                                    targetIndex = (byte) unitIndex;
                                }
                                break;
                            case 2:
                                if (units[unitIndex].posX > x && dx > 60 && distance < absDistance) {
                                    absDistance = distance;
                                    targetIndex = (byte) unitIndex;
                                }
                                break;
                            case 3:
                            case 4:
                            case 5:
                                if (units[unitIndex].posY > y && dy > 60 && distance < absDistance) {
                                    absDistance = distance;
                                    targetIndex = (byte) unitIndex;
                                }
                                break;
                            case 6:
                                if (units[unitIndex].posX < x && dx > 60 && distance < absDistance) {
                                    absDistance = distance;
                                    targetIndex = (byte) unitIndex;
                                }
                                break;
                        }
                    }
                }
            }
        }
        
        if (targetIndex != unitCount) {
        	result.left = units[targetIndex].posX;
        	result.top = units[targetIndex].posY;
        } else {
            targetType = 1;
        }
        
        result.right = targetIndex;
        result.bottom = absDistance;
        
        // The holder's team and direction choose the goal: with direction 1 the player team aims
        // at the top point (mapWidth / 2, mapHeight / 10) and the AI team at (mapWidth / 2,
        // mapHeight × 19 / 20). For a map 800 px high these are y = 80 and y = 760. It reads
        // units[ballHolder], so a unit must hold the ball.
        if (targetType == 1) {
            if (direction == 1 && units[ballHolder].team == playerTeam || direction == -1 && units[ballHolder].team == aiTeam) {
                dx = Math.abs(x - mapCols / 2 * tileSize) + Math.abs(y - mapRows * tileSize / 10);
                
                result.left = mapCols / 2 * tileSize;
                result.top = mapRows * tileSize / 10;
                result.bottom = dx;
                result.right = unitCount + 1;
            }
 
            if (direction == -1 && units[ballHolder].team == playerTeam || direction == 1 && units[ballHolder].team == aiTeam) {
                dx = Math.abs(x - mapCols / 2 * tileSize) + Math.abs(y - mapRows * tileSize * 9 / 10);
                
                result.left = mapCols / 2 * tileSize;
                result.top = mapRows * tileSize * 19 / 20;
                result.bottom = dx;
                result.right = unitCount + 2;
            }
        }
        
        return result;
    }
    
    /**
     * 推进铲球/抢断动作动画，结束时清除动作标志
     * @param unitIndex 单位索引
     */
    final void advanceTackle(byte unitIndex) {
        // A tackle lasts one tick less than a full animation cycle: for players, frames 2 × delay
        // 2 - 1 = 3 ticks. It then clears itself so the player can tackle again.
        if (units[unitIndex].moving == 0) {
            units[unitIndex].ticks++;
        }
        if (units[unitIndex].ticks >= units[unitIndex].frames * units[unitIndex].frameDelay - 1) {
            units[unitIndex].tackling = 0;
            units[unitIndex].ticks = 0;
        }
    }
    
    /**
     * 检查单位是否在其锚点附近
     * @param unitIndex 单位索引
     * @param range 范围
     * @return 是否在范围内
     */
    final boolean isNear(byte unitIndex, int range) {
        // True when the unit is within range - 1 pixels of its anchor on both axes, a square test.
        // With range 55 a unit 54 px away on each axis still counts as near.
        if (Math.abs(units[unitIndex].posX - units[unitIndex].anchorX) < range && Math.abs(units[unitIndex].posY - units[unitIndex].anchorY) < range) {
            return true;
        }
        return false;
    }
    
    /**
     * 查找双方离球最近的单位
     */
    final void findNearestUnits() {
        // Runs on even frames and measures Manhattan distance to the ball. Only units closer than
        // 512 can be chosen; if no player-team unit is that close, nearestHomeUnit keeps its old
        // value. nearestAwayUnit falls back to 0. Ties go to the lower index. The ball (team 16)
        // and type 19 match neither team and are never chosen.
        if (frameCount % 2 == 0) {
            int awayBest = 512;
            int homeBest = 512;
            nearestAwayUnit = 0;
            for (byte i = 0; i < unitCount; i++) {
                if (units[i].life > 0) {
                    int distance = Math.abs(units[ballUnit].posX - units[i].posX) + Math.abs(units[ballUnit].posY - units[i].posY);
                    if (units[i].team == playerTeam) {
                        if (distance < homeBest) {
                            nearestHomeUnit = i;
                            homeBest = distance;
                        }
                    } else if (units[i].team == aiTeam && distance < awayBest) {
                        nearestAwayUnit = i;
                        awayBest = distance;
                    }
                }
            }
        }
    }
    
    /**
     * 使单位朝向目标点
     * @param unitIndex 单位索引
     * @param goalX 目标X坐标
     * @param goalY 目标Y坐标
     */
    final void faceToward(byte unitIndex, int goalX, int goalY) {
        // Picks one of eight headings toward the goal point, with 0 doubling as "unset": diagonals
        // when both axes differ, otherwise the single axis that differs. When the unit is already
        // on the point, the heading stays 0.
        units[unitIndex].heading = 0;
        if (units[unitIndex].posX < goalX && units[unitIndex].posY < goalY) {
            units[unitIndex].heading = 3;
        }
        if (units[unitIndex].posX > goalX && units[unitIndex].posY < goalY) {
            units[unitIndex].heading = 5;
        }
        if (units[unitIndex].posX < goalX && units[unitIndex].posY > goalY) {
            units[unitIndex].heading = 1;
        }
        if (units[unitIndex].posX > goalX && units[unitIndex].posY > goalY) {
            units[unitIndex].heading = 7;
        }
        if (units[unitIndex].heading == 0) {
            if (units[unitIndex].posX < goalX) {
                units[unitIndex].heading = 2;
            } else if (units[unitIndex].posX > goalX) {
                units[unitIndex].heading = 6;
            }
            if (units[unitIndex].posY < goalY) {
                units[unitIndex].heading = 4;
                return;
            }
            if (units[unitIndex].posY > goalY) {
                units[unitIndex].heading = 0;
            }
        }
    }
    
    /**
     * AI行为
     * @param unitIndex 单位索引
     */
    final void updateAi(byte unitIndex) {
        // Runs on even frames only. chaseChance is a percentage: type 19 uses 75; a loose ball is
        // chased at 100 when the unit is near its anchor and 25 otherwise; the holder uses 100. A
        // unit far from its anchor that is not the nearest AI unit uses 5; when a teammate holds
        // the ball it uses 25, and when an opponent does, 100. It is then reduced by 4 while above
        // round, so round 3 turns 100 into 96.
        int posX = 0;
        int posY = 0;
        
        if (frameCount % 2 != 0) {
            return;
        }
        
        if (units[unitIndex].life > 0) {
            if (units[unitIndex].type == 19) {
                units[unitIndex].chaseChance = 75;
            } else if (ballHolder == unitCount) {  // 无人持球
                if (isNear(unitIndex, 55)) {
                    units[unitIndex].chaseChance = 100;
                } else {
                    units[unitIndex].chaseChance = 25;
                }
            } else if (unitIndex == ballHolder) {  // 持球者
                units[unitIndex].chaseChance = 100;
            } else if (!isNear(unitIndex, 55) && nearestAwayUnit != unitIndex) {
                units[unitIndex].chaseChance = 5;
            } else if (units[ballHolder].team == units[unitIndex].team) {
                units[unitIndex].chaseChance = 25;  // 无拦截
            } else {
                units[unitIndex].chaseChance = 100;  // 拦截
            }
            
            if (units[unitIndex].chaseChance > round) {
                units[unitIndex].chaseChance -= 4;
            }
            
            // A new target is picked only when no kick is winding up. The holder dribbles toward
            // the middle of the goal line its team attacks (y = 0 or the map bottom), other units
            // go for the ball, and a failed chase roll sends the unit back to its anchor.
            if (units[unitIndex].kickTimer == 0) {
                if (randomPositive() % 100 < units[unitIndex].chaseChance) {
                    if (unitIndex == ballHolder) {  // 带球冲向球门
                        posX = mapCols * tileSize / 2;
                        if (direction > 0 && units[unitIndex].team == playerTeam || direction < 0 && units[unitIndex].team == aiTeam) {
                            posY = 0;
                        } else {
                            posY = mapRows * tileSize;
                        }
                    } else {  // 追逐球
                        posX = units[ballUnit].posX;
                        posY = units[ballUnit].posY;
                    }
                } else {  // 返回位置
                    posX = units[unitIndex].anchorX;
                    posY = units[unitIndex].anchorY;
                }
                
                // Type 19 follows the ball from above and to the left, aiming 24 to 39 px above it
                // and 17 to 32 px left of it.
                if (units[unitIndex].type == 19) {
                    posY = units[ballUnit].posY - 24 - randomPositive() % 16;
                    posX = units[ballUnit].posX - 32 + randomPositive() % 16;
                }
                
                faceToward(unitIndex, posX, posY);
            }
            
            if (units[unitIndex].type != 19) {
                // Jumps for an airborne ball within three box sizes on both axes, adding 5 to 7 to
                // vertical speed, when grounded and off cooldown.
                if (units[unitIndex].height == 0 && units[ballUnit].height > 0 && Math.abs(units[ballUnit].posX - units[unitIndex].posX) < units[unitIndex].boxWidth * 3 && Math.abs(units[ballUnit].posY - units[unitIndex].posY) < units[unitIndex].boxHeight * 3 && units[unitIndex].touchCooldown == 0) {
                    units[unitIndex].velocityZ += 5 + randomPositive() % 3;
                }
                
                // Tackle odds are 1 in 14 - (difficultyLevel × 2 + round / 2), but only against an
                // opponent holding the ball within 52 px in Manhattan distance. Difficulty 2 in
                // round 4 gives 1 in 8, and the divisor bottoms out at 4 for difficulty 3 in round
                // 8.
                if (ballHolder != unitCount && ballHolder != unitIndex && units[unitIndex].team != units[ballHolder].team && randomPositive() % (14 - (difficultyLevel * 2 + round / 2)) == 0 && Math.abs(units[ballHolder].posX - units[unitIndex].posX) + Math.abs(units[ballHolder].posY - units[unitIndex].posY) < 52) {
                    units[unitIndex].tackling = 1;
                }
                
                updateUnitPose(units[unitIndex]);
                
                // When the holder is level with its dribble target (within maxSpeed px
                // vertically), it turns a random heading toward the goal end and starts a kick. (r
                // % 3 + 7) % 8 gives 7, 0 or 1 (upward) and r % 3 + 3 gives 3, 4 or 5 (downward).
                if (unitIndex == ballHolder && units[unitIndex].kickTimer == 0) {
                    if (Math.abs(units[unitIndex].posY - posY) < units[unitIndex].maxSpeed) {
                        if (direction > 0 && units[unitIndex].team == playerTeam || direction < 0 && units[unitIndex].team == aiTeam) {
                            units[unitIndex].heading = (byte) ((randomPositive() % 3 + 7) % 8);
                        }
                        if (direction < 0 && units[unitIndex].team == playerTeam || direction > 0 && units[unitIndex].team == aiTeam) {
                            units[unitIndex].heading = (byte) (randomPositive() % 3 + 3);
                        }
                        updateUnitPose(units[unitIndex]);
                        units[unitIndex].kickTimer = 1;
                    }
                    
                    // Shoots or passes only while facing the end it attacks, using facingUp as set
                    // by updateUnitPose.
                    if (units[unitIndex].facingUp == 1 && direction > 0 && units[unitIndex].team == playerTeam || units[unitIndex].facingUp == 0 && direction > 0 && units[unitIndex].team == aiTeam || units[unitIndex].facingUp == 0 && direction < 0 && units[unitIndex].team == playerTeam || units[unitIndex].facingUp == 1 && direction < 0 && units[unitIndex].team == aiTeam) {
                        boolean inShootingRange = false;
                        
                        // In range means inside the attacked 40% of the pitch: y below 0.4 ×
                        // height for the top goal, or above 0.6 × height for the bottom goal. In
                        // range the kick is always a shot. Outside it a pass fires with odds 1 in
                        // 13 - (difficultyLevel × 2 + round / 2), which is never below 1 in 3 for
                        // rounds up to 8.
                        if ((direction > 0 && units[unitIndex].team == playerTeam || direction < 0 && units[unitIndex].team == aiTeam) && units[unitIndex].posY < mapRows * tileSize * 4 / 10) {
                            inShootingRange = true;
                        }
                        if ((direction < 0 && units[unitIndex].team == playerTeam || direction > 0 && units[unitIndex].team == aiTeam) && units[unitIndex].posY > mapRows * tileSize * 6 / 10) {
                            inShootingRange = true;
                        }
                        
                        if (randomPositive() % (13 - (difficultyLevel * 2 + round / 2)) == 0 || inShootingRange) {
                            units[unitIndex].kickTimer = 1;
                            if (inShootingRange) {
                                units[unitIndex].shooting = 1;
                            }
                            units[unitIndex].touchCooldown = 5;
                        }
                    }
                }
            }
            
            // A unit more than 4 px from its anchor keeps running; one close to the anchor moves
            // only on even frames.
            if (!isNear(unitIndex, 5)) {
                units[unitIndex].moving = 1;
            } else if (frameCount % 2 == 0) {
                units[unitIndex].moving = 1;
            }
        }
        
        updateUnitPose(units[unitIndex]);
    }
    
    /**
     * 移动单位
     * @param unitIndex 单位索引
     */
    final void moveUnit(byte unitIndex) {
        // Moves one unit using a trial step and then the real step. The trial runs physics on both
        // axes and asks resolveMove about the new position; if it reports anything, both axes are
        // blocked. State from before the trial is then restored, and physics runs again with only
        // the allowed axes.
        Bounds bounds = new Bounds();
        int previousHeight = units[unitIndex].height;
        int savedX = units[unitIndex].posX;
        int savedY = units[unitIndex].posY;
        byte savedVelocityX = units[unitIndex].velocityX;
        byte savedVelocityY = units[unitIndex].velocityY;
        int savedTicks = units[unitIndex].ticks;
        int collisionResult = 0;
        byte newVelocityX = 0;
        byte newVelocityY = 0;
        
        units[unitIndex].canMoveX = 1;
        units[unitIndex].canMoveY = 1;
        applyPhysics(units[unitIndex], (byte) 1, (byte) 1, unitIndex);
        
        newVelocityX = units[unitIndex].velocityX;
        newVelocityY = units[unitIndex].velocityY;
        bounds.right = units[unitIndex].boxWidth;
        bounds.bottom = units[unitIndex].boxHeight;
        bounds.left = units[unitIndex].posX;
        bounds.top = units[unitIndex].posY;
        collisionResult = resolveMove(bounds, unitIndex, 0);
        if (collisionResult != 0) {
            // A goal or restart has already placed units, so the saved pre-trial position must not
            // be restored over it.
            if (collisionResult == STEP_DONE) {
                return;
            }
            units[unitIndex].canMoveX = 0;
            units[unitIndex].canMoveY = 0;
        }
        
        units[unitIndex].posX = savedX;
        units[unitIndex].posY = savedY;
        units[unitIndex].velocityX = savedVelocityX;
        units[unitIndex].velocityY = savedVelocityY;
        units[unitIndex].ticks = savedTicks;
        
        if (units[unitIndex].canMoveX == 0) {
            units[unitIndex].velocityX = 0;
            if (units[unitIndex].height == 0) {
                if (Math.abs(savedVelocityX) > Math.abs(savedVelocityY)) {
                	// Hitting the edge turns motion into a small hop: Java evaluates 2 + |v| >> 2
                	// as (2 + |v|) >> 2, so a speed of 6 gives a lift of 8 >> 2 = 2.
                	units[unitIndex].velocityZ = (byte) (2 + Math.abs(newVelocityX) >> 2);
                } else {
                    units[unitIndex].velocityZ = (byte) (2 + Math.abs(newVelocityY) >> 2);
                }
            }
        }
        
        if (units[unitIndex].canMoveY == 0) {
            units[unitIndex].velocityY = 0;
            if (units[unitIndex].height == 0) {
                if (Math.abs(savedVelocityX) > Math.abs(savedVelocityY)) {
                    units[unitIndex].velocityZ = (byte) (2 + Math.abs(newVelocityX) >> 2);
                } else {
                    units[unitIndex].velocityZ = (byte) (2 + Math.abs(newVelocityY) >> 2);
                }
            }
        }
        
        applyPhysics(units[unitIndex], units[unitIndex].canMoveX, units[unitIndex].canMoveY, unitIndex);
        // Contact is tested at the trial position captured in bounds, before the real step.
        checkBlock(bounds, unitIndex);
        
        // A held ball always sits on its holder, whatever its own physics did this frame.
        if (units[unitIndex].type == 16 && ballHolder != unitCount) {
            units[unitIndex].posX = units[ballHolder].posX;
            units[unitIndex].posY = units[ballHolder].posY;
        }
        
        // A team player landing from a jump kicks up dust: type 6, 6 frames of life, 3 animation
        // frames, drifting -2 to 2 px per frame on each axis from just below its feet. Types 0 to
        // 9 are the team indexes.
        if (showEffects == 1 && previousHeight > 0 && units[unitIndex].height == 0 && units[unitIndex].type <= 9) {
            spawnEffectEx(6, units[unitIndex].posX - 2 + randomPositive() % 5, units[unitIndex].posY + 10, randomPositive() % 5 - 2, randomPositive() % 5 - 2, 0, 6, 0, 5, 3, 1);
        }
        
        // Units from codes 35 and 55 are kept within 3 tiles of their anchor horizontally and 2
        // tiles vertically; an anchor at x = 400 gives an allowed x range of 352 to 448.
        if (units[unitIndex].mapCode == 35 || units[unitIndex].mapCode == 55) {
            if (units[unitIndex].posX < units[unitIndex].anchorX - 3 * tileSize) {
                units[unitIndex].posX = units[unitIndex].anchorX - 3 * tileSize;
            }
            if (units[unitIndex].posX > units[unitIndex].anchorX + 3 * tileSize) {
                units[unitIndex].posX = units[unitIndex].anchorX + 3 * tileSize;
            }
            if (units[unitIndex].posY < units[unitIndex].anchorY - 2 * tileSize) {
                units[unitIndex].posY = units[unitIndex].anchorY - 2 * tileSize;
            }
            if (units[unitIndex].posY > units[unitIndex].anchorY + 2 * tileSize) {
                units[unitIndex].posY = units[unitIndex].anchorY + 2 * tileSize;
            }
        }
    }
    
    /**
     * 更新特效
     * @param g 图形对象
     */
    final void updateEffects(Graphics g) {
        // Live effects lose one life per frame and move with the same physics as units, with no
        // collision or out-of-bounds handling.
        for (byte i = 0; i < effectCount; i++) {
            if (effects[i].life != 0) {
                effects[i].life--;
                applyPhysics(effects[i], (byte) 1, (byte) 1, i);
                if (effects[i].ticks >= effects[i].frames * effects[i].frameDelay) {
                    effects[i].ticks = 0;
                }
            }
        }
    }
    
    /**
     * 生成特效
     * @param x X坐标
     * @param y Y坐标
     * @param facing 朝向
     * @param type 特效类型
     * @param accel 加速度与最大速度
     * @return 特效索引
     */
    final int spawnEffect(int x, int y, int facing, byte type, byte accel) {
        // Takes the first free slot and returns its index, or effectCount when every slot is in
        // use, in which case nothing changes. frames 0 makes the animation wrap back to frame 0
        // every tick.
        int index;
        for (index = 0; index < effectCount; index++) {
            if (effects[index].life == 0) {
                effects[index].life = 5 + randomPositive() % 5;
                effects[index].boxWidth = 8;
                effects[index].boxHeight = 8;
                effects[index].posX = x;
                effects[index].posY = y;
                effects[index].ticks = 0;
                effects[index].velocityX = 0;
                effects[index].velocityY = 0;
                effects[index].type = type;
                effects[index].heading = (byte) facing;
                effects[index].maxSpeed = effects[index].acceleration = accel;
                effects[index].moving = 1;
                effects[index].friction = 0;
                effects[index].gravity = 0;
                effects[index].frames = 0;
                effects[index].frameDelay = 1;
                effects[index].kickTimer = 0;
                effects[index].tackling = 0;
                return index;
            }
        }
        return index;
    }
    
    /**
     * 生成特效（扩展版本）
     * @param type 特效类型
     * @param x X坐标
     * @param y Y坐标
     * @param velocityX X速度
     * @param velocityY Y速度
     * @param gravity 每帧Y速度增量
     * @param life 存活帧数
     * @param accel 加速度
     * @param maxSpeed 最大速度
     * @param frames 动画帧数
     * @param frameDelay 每帧持续时间
     * @return 特效索引
     */
    final int spawnEffectEx(int type, int x, int y, int velocityX, int velocityY, int gravity, int life, int accel, int maxSpeed, int frames, int frameDelay) {
        // Overrides the defaults of spawnEffect, but only when a slot was found. Its result can
        // equal effectCount, so callers must not index with it unchecked.
        int index = spawnEffect(x, y, 0, (byte) type, (byte) accel);
        if (index < effectCount) {
            effects[index].type = (byte) type;
            effects[index].velocityX = (byte) velocityX;
            effects[index].velocityY = (byte) velocityY;
            effects[index].gravity = (byte) gravity;
            effects[index].life = (byte) life;
            effects[index].acceleration = (byte) accel;
            effects[index].maxSpeed = (byte) maxSpeed;
            effects[index].frames = (byte) frames;
            effects[index].frameDelay = (byte) frameDelay;
        }
        return index;
    }
    
    /**
     * 更新所有单位
     * @param g 图形对象
     */
    final void updateUnits(Graphics g) {
        // Input for the controlled player comes first, then every live unit is stepped in index
        // order.
        updateControlledUnit(g);
        for (byte i = 0; i < unitCount; i++) {
            if (units[i].life > 0) {
                if (units[i].touchCooldown > 0) {
                    units[i].touchCooldown--;
                }
                // kickTimer counts the kick wind-up: set to 1 when requested and bumped to 2
                // below, so kickBall runs on the next frame that reaches this test, and kickBall
                // resets it to 0.
                if (units[i].kickTimer > 1) {
                    kickBall(i);
                }
                if (units[i].kickTimer > 0) {
                    units[i].kickTimer++;
                }
                // A tackle animates only while the unit is off cooldown.
                if (units[i].tackling > 0 && units[i].touchCooldown == 0) {
                    advanceTackle(i);
                }
                // AI drives every player except the controlled one, plus type 19; the ball and
                // types 17 and 18 are only moved. Java reads this as (i != nearestHomeUnit && type
                // < 16) || type == 19.
                if (i != nearestHomeUnit && units[i].type < 16 || units[i].type == 19) {
                    updateAi(i);
                }
                moveUnit(i);
            }
        }
    }
    
    /**
     * 按深度排序并绘制所有单位
     * @param g 图形对象
     */
    final void drawUnits(Graphics g) {
        // Depth order: units are drawn by increasing posY - height, so units lower on screen are
        // drawn later and overlap those above. The order persists between frames and each pass
        // resumes at the last swap made, so a nearly sorted order needs few passes.
        int swapped = 1;
        byte start = 0;
        // 按屏幕Y坐标排序
        while (swapped == 1) {
            swapped = 0;
            for (byte i = start; i < unitCount - 1; i++) {
                if (units[unitOrder[i]].posY - units[unitOrder[i]].height > units[unitOrder[i + 1]].posY - units[unitOrder[i + 1]].height) {
                    byte tmp = unitOrder[i];
                    unitOrder[i] = unitOrder[i + 1];
                    unitOrder[i + 1] = tmp;
                    start = i;
                    swapped = 1;
                }
            }
        }
        
        for (byte i = 0; i < unitCount; i++) {
            int id = unitOrder[i];
            Sprite unit = units[id];
            if (unit.life > 0) {
                // Screen position is world position minus the view offset, with the image centred
                // horizontally and its bottom at posY. Units within 80 px outside the screen are
                // still drawn, so large images can enter smoothly.
                int screenX = unit.posX - clampScrollX(units[ballUnit].posX);
                int screenY = unit.posY - clampScrollY(units[ballUnit].posY);
                int drawX = screenX - (unit.boxWidth >> 1);
                int drawY = screenY - unit.boxHeight;
                if (drawX > -80 && drawY > -80 && drawX < screenWidth + 80 && drawY < screenHeight + 80) {
                    // Type 19 draws a ground marker and then its 2-frame animation, raised by
                    // height.
                    if (unit.type == 19) {
                        drawImageAt(g, smallImages[1][0], drawX - 3, drawY + 12, Graphics.TOP | Graphics.LEFT);
                        drawImageAt(g, spriteImages[19][unit.ticks / unit.frameDelay], drawX, drawY - unit.height, Graphics.TOP | Graphics.LEFT);
                    } else if (unit.type > 16) {
                        if (unit.type == 18) {
                            drawImageAt(g, spriteImages[unit.type][0], drawX, drawY - unit.height, Graphics.TOP | Graphics.LEFT);
                        } else if (unit.type == 17) {
                            drawImageAt(g, spriteImages[unit.type][0], drawX, drawY - unit.height - 12, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (unit.type == 16) {
                        if (ballHolder == unitCount) {
                            drawImageAt(g, spriteImages[16][4], drawX, drawY + 2, Graphics.TOP | Graphics.LEFT);
                            drawImageAt(g, spriteImages[16][unit.ticks / unit.frameDelay + frameOffset * 2], drawX, drawY - unit.height, Graphics.TOP | Graphics.LEFT);
                        }
                    } else if (unit.type != playerTeam && unit.type != aiTeam) {
                        drawImageAt(g, spriteImages[unit.type][unit.heading], drawX, drawY - unit.height, Graphics.TOP | Graphics.LEFT);
                    } else {
                        // 持球者脚下的球（在球员身后）
                        if (id == ballHolder && unit.heading == 0) {
                            drawImageAt(g, spriteImages[16][unit.ticks / unit.frameDelay + frameOffset * 2], drawX + 11, drawY + 8, Graphics.TOP | Graphics.LEFT);
                        } else if (id == ballHolder && unit.heading >= 1 && unit.heading <= 3) {
                            drawImageAt(g, spriteImages[16][unit.ticks / unit.frameDelay + frameOffset * 2], drawX + 16, drawY + 11, Graphics.TOP | Graphics.LEFT);
                        } else if (id == ballHolder && unit.heading > 5) {
                            drawImageAt(g, spriteImages[16][unit.ticks / unit.frameDelay + frameOffset * 2], drawX - 5, drawY + 11, Graphics.TOP | Graphics.LEFT);
                        }
                        // Only the controlled player gets the [0][0] marker; every other player
                        // gets the [1][0] marker.
                        if (id == nearestHomeUnit) {
                            drawImageAt(g, smallImages[0][0], drawX + 2, drawY + 14, Graphics.TOP | Graphics.LEFT);
                        } else {
                            drawImageAt(g, smallImages[1][0], drawX + 2, drawY + 14, Graphics.TOP | Graphics.LEFT);
                        }
                        // During a kick wind-up, one of four kick frames is chosen by heading
                        // group: 9 up, 10 right, 11 down, 12 left.
                        if (unit.kickTimer > 0) {
                            int frame = 9;
                            switch (unit.heading) {
                                case 0:
                                case 1:
                                case 7:
                                    frame = 9;
                                    break;
                                case 2:
                                    frame = 10;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    frame = 11;
                                    break;
                                case 6:
                                    frame = 12;
                                    break;
                                default:
                                    break;
                            }
                            drawImageAt(g, spriteImages[unit.type][frame], drawX, drawY - unit.height, Graphics.TOP | Graphics.LEFT);
                        } else {
                            // Walking frame column is heading + 0 or 1, so heading 7 reaches
                            // column 8.
                            drawImageAt(g, spriteImages[unit.type][unit.heading + unit.ticks / unit.frameDelay], drawX, drawY - unit.height, Graphics.TOP | Graphics.LEFT);
                        }
                        // 持球者脚下的球（在球员前方）
                        if (id == ballHolder && unit.heading >= 4 && unit.heading <= 5) {
                            drawImageAt(g, spriteImages[16][unit.ticks / unit.frameDelay + frameOffset * 2], drawX + 5, drawY + 14, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                    // Draws one overlay for every two points of state, each 2 px lower than the
                    // last.
                    for (int k = 0; k < unit.state / 2; k++) {
                        drawImageAt(g, smallImages[2][0], drawX, drawY - unit.height + k * 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
    }
    
    /**
     * 绘制特效
     * @param g 图形对象
     */
    final void drawEffects(Graphics g) {
        // Effects use the same view offset as units. Each effect is centred on a point half its
        // box left of its position and a full box above it, and draws frame ticks / frameDelay
        // from the smallImages row named by its type.
        int currentEffectX = 0;
        int currentEffectY = 0;
        int adjustedEffectX = 0;
        int adjustedEffectY = 0;
        int offsetX = 0;
        int offsetY = 0;
        
        for (byte index = 0; index < effectCount; index++) {
            if (effects[index].life > 0) {
                currentEffectX = effects[index].posX;
                currentEffectY = effects[index].posY;
                adjustedEffectX = currentEffectX - clampScrollX(units[ballUnit].posX);
                adjustedEffectY = currentEffectY - clampScrollY(units[ballUnit].posY);
                offsetX = adjustedEffectX - (effects[index].boxWidth >> 1);
                offsetY = adjustedEffectY - effects[index].boxHeight;
                drawImageAt(g, smallImages[effects[index].type][effects[index].ticks / effects[index].frameDelay], offsetX, offsetY, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }
    
    /**
     * 检查与其他单位的碰撞（接球与抢断）
     * @param bounds 边界信息
     * @param unitIndex 单位索引
     * @return 碰撞结果 (0=无, 2=碰到球员)
     */
    final byte checkBlock(Bounds bounds, byte unitIndex) {
        // Runs only on odd frames. It tests the centre of the mover's trial box against every
        // other live unit's box, which spans posX to posX + boxWidth and posY to posY + boxHeight.
        // Returns 2 when the mover touched a player and 0 otherwise.
        int hitX = 0;
        int hitY = 0;
        boolean ballCanBeTaken = false;
        
        if (frameCount % 2 == 0) {
            return 0;
        }
        
        hitX = bounds.left + (bounds.right >> 1);
        hitY = bounds.top + (bounds.bottom >> 1);
        // Only a ball that is falling or level can be taken; while it is rising it passes over
        // players.
        if (units[unitIndex].type == 16 && units[unitIndex].velocityZ <= 0) {  // 球正在下落或贴地
            ballCanBeTaken = true;
        } else {
            ballCanBeTaken = false;
        }
        
        for (int i = 0; i < unitCount; i++) {
            // Except when the mover is the ball, the current holder is left out, so players never
            // bump the holder here.
            if ((ballCanBeTaken || i != ballHolder) && i != unitIndex && units[i].life > 0 && hitX < units[i].posX + units[i].boxWidth && hitY < units[i].posY + units[i].boxHeight && hitY > units[i].posY && hitX > units[i].posX) {
                // The first player hit by a loose ball takes it when off cooldown, not winding up
                // a kick, and touching it below head height. Ball height 10 against a grounded
                // player with box 22 is a catch. The ball stops at this player either way.
                if (ballCanBeTaken && units[i].touchCooldown == 0 && units[i].type < 16) {
                    if (ballHolder == unitCount && units[i].kickTimer == 0 && units[ballUnit].height < units[i].height + units[i].boxHeight) {
                        ballHolder = i;
                        lastTouchUnit = ballHolder;
                    }
                    return 0;
                }
                if (units[i].type < 16) {
                    // A tackling, off-cooldown player hit by the mover ends its tackle, and takes
                    // the ball if anyone holds it.
                    if (units[i].tackling > 0 && units[i].touchCooldown == 0) {
                        units[i].tackling = 0;
                        if (ballHolder != unitCount) {
                            ballHolder = i;
                            lastTouchUnit = ballHolder;
                        }
                    }
                    return 2;
                }
            }
        }
        return 0;
    }
    
    /**
     * 解析移动：处理进球、出界，并返回所在地图瓦片
     * @param bounds 边界信息
     * @param unitIndex 单位索引
     * @param param 参数
     * @return 解析结果
     */
    final byte resolveMove(Bounds bounds, byte unitIndex, int param) {
        // For the ball only, once it leaves the touchline rectangle, decides between goal, goal
        // kick, corner and side restart, places units for it and returns STEP_DONE. For any other
        // unit it returns 0 while the trial position is inside the map on both axes, and otherwise
        // the tile value at that spot.
        int tileX = 0;
        int tileY = 0;
        boolean goalScored = false;
        boolean goalKick = false;
        boolean cornerKick = false;
        
        if (units[unitIndex].type == 16 && isBallOutOfBounds()) {
            sound.playIfEnabled(4);
            // Top end: a goal needs the ball strictly between x = 344 and 436 and lower than 24.
            // With direction 1 the top goal is the AI's, so the home side scores, and the
            // conceding side kicks off next.
            if (units[unitIndex].posY < 5 * tileSize) {
                if (units[unitIndex].posX > 22 * tileSize - 8 && units[unitIndex].posX < 28 * tileSize - 12) {
                    messageTimer = 0;
                    if (units[unitIndex].height < 24) {
                        goalScored = true;
                        if (direction == 1) {
                            homeGoals++;
                            messageText = "" + teamName(playerTeam, false) + texts[199];
                            kickOffTeam = aiTeam;
                        } else {
                            awayGoals++;
                            messageText = "" + teamName(aiTeam, false) + texts[199];
                            kickOffTeam = playerTeam;
                        }
                    } else if (lastTouchUnit != unitCount) {
                        if (units[lastTouchUnit].team == playerTeam) {
                            if (direction == 1) {
                                goalKick = true;
                            } else {
                                cornerKick = true;
                            }
                        } else if (units[lastTouchUnit].team == aiTeam) {
                            if (direction == -1) {
                                goalKick = true;
                            } else {
                                cornerKick = true;
                            }
                        }
                    }
                } else if (lastTouchUnit != unitCount) {
                    if (units[lastTouchUnit].team == playerTeam) {
                        if (direction == 1) {
                            goalKick = true;
                        } else {
                            cornerKick = true;
                        }
                    } else if (units[lastTouchUnit].team == aiTeam) {
                        if (direction == -1) {
                            goalKick = true;
                        } else {
                            cornerKick = true;
                        }
                    }
                }
            } else if (units[unitIndex].posY > mapRows * tileSize - 5 * tileSize) {
                if (units[unitIndex].posX > 22 * tileSize - 8 && units[unitIndex].posX < 28 * tileSize - 12) {
                    messageTimer = 0;
                    if (units[unitIndex].height < 24) {
                        goalScored = true;
                        if (direction == 1) {
                            awayGoals++;
                            messageText = "" + teamName(aiTeam, false) + texts[199];
                            kickOffTeam = playerTeam;
                        } else {
                            homeGoals++;
                            messageText = "" + teamName(playerTeam, false) + texts[199];
                            kickOffTeam = aiTeam;
                        }
                    } else if (lastTouchUnit != unitCount) {
                        if (units[lastTouchUnit].team == playerTeam) {
                            if (direction == -1) {
                                goalKick = true;
                            } else {
                                cornerKick = true;
                            }
                        } else if (units[lastTouchUnit].team == aiTeam) {
                            if (direction == 1) {
                                goalKick = true;
                            } else {
                                cornerKick = true;
                            }
                        }
                    }
                } else if (lastTouchUnit != unitCount) {
                    if (units[lastTouchUnit].team == playerTeam) {
                        if (direction == -1) {
                            goalKick = true;
                        } else {
                            cornerKick = true;
                        }
                    } else if (units[lastTouchUnit].team == aiTeam) {
                        if (direction == 1) {
                            goalKick = true;
                        } else {
                            cornerKick = true;
                        }
                    }
                }
            }
            // After a goal every unit returns to kick-off positions and play pauses for the goal
            // message.
            if (goalScored == true) {
                setupUnits();
                playPhase = 0;
                return STEP_DONE;
            }
            // Goal kick: the ball gets a lift of 12 and speed toward the pitch centre, and is
            // nudged 1/20 of the way back in. Since playPhase 0 freezes updates, it keeps that
            // velocity until play resumes. Each defending code 35 or 55 unit returns to its anchor
            // and the ball is moved onto it, the last such unit in index order winning.
            if (goalKick == true) {
                int outX = units[unitIndex].posX;
                int outY = units[unitIndex].posY;
                int toCenterX = mapCols * tileSize / 2 - units[ballUnit].posX;
                int toCenterY = mapRows * tileSize / 2 - units[ballUnit].posY;
                units[ballUnit].velocityX = (byte) stepsForDistance(toCenterX);
                units[ballUnit].velocityY = (byte) stepsForDistance(toCenterY);
                units[ballUnit].velocityZ = 12;
                units[ballUnit].posX = outX + toCenterX / 20;
                units[ballUnit].posY = outY + toCenterY / 20;
                units[ballUnit].height = 0;
                
                playPhase = 0;
                messageTimer = 0;
                messageText = texts[200];
                
                byte keeperTeam;
                if (units[lastTouchUnit].team == playerTeam) {
                    keeperTeam = aiTeam;
                } else {
                    keeperTeam = playerTeam;
                }
                
                // 守门员开球
                for (int i = 0; i < unitCount; i++) {
                    if (units[i].team == keeperTeam && (units[i].mapCode == 35 || units[i].mapCode == 55)) {
                        units[i].posX = units[i].anchorX;
                        units[i].posY = units[i].anchorY;
                        units[ballUnit].posX = units[i].posX;
                        units[ballUnit].posY = units[i].posY;
                        lastTouchUnit = i;
                    }
                }
                ballHolder = unitCount;
            } else {
                int outX = units[unitIndex].posX;
                int outY = units[unitIndex].posY;
                int toCenterX = mapCols * tileSize / 2 - units[ballUnit].posX;
                int toCenterY = mapRows * tileSize / 2 - units[ballUnit].posY;
                units[ballUnit].velocityX = (byte) stepsForDistance(toCenterX);
                units[ballUnit].velocityY = (byte) stepsForDistance(toCenterY);
                units[ballUnit].velocityZ = 12;
                units[ballUnit].posX = outX + toCenterX / 20;
                units[ballUnit].posY = outY + toCenterY / 20;
                units[ballUnit].height = 0;
                
                playPhase = 0;
                messageTimer = 0;
                messageText = texts[200];
                
                int nearest;
                if (units[lastTouchUnit].team == playerTeam) {
                    nearest = findNearestUnitOf(aiTeam, units[ballUnit].posX, units[ballUnit].posY);
                } else {
                    nearest = findNearestUnitOf(playerTeam, units[ballUnit].posX, units[ballUnit].posY);
                }
                
                if (nearest != unitCount) {
                    lastTouchUnit = nearest;
                    if (cornerKick == true) {
                        int cornerX;
                        if (outX < mapCols * tileSize / 2) {
                            cornerX = 7 * tileSize;
                        } else {
                            cornerX = mapCols * tileSize - 7 * tileSize;
                        }
                        int cornerY;
                        if (outY < mapRows * tileSize / 2) {
                            cornerY = 5 * tileSize;
                        } else {
                            cornerY = mapRows * tileSize - 5 * tileSize;
                        }
                        if (ballHolder == lastTouchUnit) {
                            units[ballHolder].posX = units[nearest].posX;
                            units[ballHolder].posY = units[nearest].posY;
                        }
                        units[ballUnit].posX = cornerX;
                        units[ballUnit].posY = cornerY;
                        units[nearest].posX = cornerX;
                        units[nearest].posY = cornerY;
                    } else {
                        if (ballHolder == lastTouchUnit) {
                            units[ballHolder].posX = units[nearest].posX;
                            units[ballHolder].posY = units[nearest].posY;
                        }
                        units[nearest].posX = units[ballUnit].posX + 6;
                        units[nearest].posY = units[ballUnit].posY + 4;
                    }
                    ballHolder = unitCount;
                }
            }
            return STEP_DONE;
        }
        
        // Only coordinates at or beyond an edge are kept, so a unit well inside the map always
        // gets 0 here.
        if (bounds.left <= 0) {
            tileX = bounds.left;
        }
        if (bounds.top <= 0) {
            tileY = bounds.top;
        }
        if (bounds.top >= mapRows * tileSize) {
            tileY = bounds.top;
        }
        if (bounds.left >= mapCols * tileSize) {
            tileX = bounds.left;
        }
        
        if (tileX == 0 && tileY == 0) {
            return 0;
        }
        return tileMap[tileX / tileSize][tileY / tileSize];
    }
    
    /**
     * 查找特定队伍的最近单位
     * @param team 队伍
     * @param x X坐标
     * @param y Y坐标
     * @return 最近单位索引
     */
    final int findNearestUnitOf(int team, int x, int y) {
        // Nearest live member of team by Manhattan distance, leaving out kick-off units (codes 26
        // and 46). Only units closer than 4096 count, ties go to the lower index, and unitCount
        // means none was found.
        int absDistance = 4096;
        byte unitIndex = unitCount;
        int tempDistance;
        for (byte i = 0; i < unitCount; i++) {
            tempDistance = Math.abs(x - units[i].posX) + Math.abs(y - units[i].posY);
            if (units[i].team == team && units[i].life > 0 && (units[i].mapCode != 26 && units[i].mapCode != 46) && tempDistance < absDistance) {
                absDistance = tempDistance;
                unitIndex = i;
            }
        }
        return unitIndex;
    }
    
    /**
     * 绘制HUD
     * @param g 图形对象
     */
    final void drawHud(Graphics g) {
        // Draws the clock or the kick-off scoreboard, the ball holder's name bar, and handles the
        // end of each period.
        String timeString = "";
        int minutes = 0;
        int seconds = 0;
        
        // 显示时间或比分
        if (introTimer <= 0) {
            g.setColor(0xB10212);
            g.fillRect(2, 2, 43, GameEngine.fontHeight + 8);
            g.setColor(0xF10218);
            g.fillRect(4, 4, 39, GameEngine.fontHeight + 4);
            GameEngine.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(GameEngine.font);
            g.setColor(0xFFFFFF);
            
            // 600 clock units are one displayed minute and 10 are one second: 13500 gives 22
            // minutes and (13500 - 13200) / 10 = 30 seconds, shown as 22:30. The seconds are
            // zero-padded.
            minutes = matchClock / 600;
            seconds = (matchClock - minutes * 600) / 10;
            if (seconds < 10) {
                timeString = "" + minutes + ":0" + seconds;
            } else {
                timeString = "" + minutes + ":" + seconds;
            }
            
            engine.drawOutlinedText(g, timeString, 6, 6, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        } else {
            // While introTimer runs it counts down here, and the scoreboard shows both teams'
            // short names and goals instead of the clock.
            introTimer--;
            GameEngine.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            g.setFont(GameEngine.font);
            g.setColor(0xB10212);
            g.fillRect(2, 2, 65, GameEngine.fontHeight * 2 + 14);
            
            // 队伍一名称
            g.setColor(0xF10218);
            g.fillRect(4, 4, 38, GameEngine.fontHeight + 4);
            
            // 队伍一比分
            g.setColor(0xF10218);
            g.fillRect(44, 4, 21, GameEngine.fontHeight + 4);
            engine.drawOutlinedText(g, teamName(playerTeam, true), 6, 6, Graphics.TOP | Graphics.LEFT, 1, 0, 0xFFFFFF);
            engine.drawOutlinedText(g, "" + homeGoals, 46, 6, Graphics.TOP | Graphics.LEFT, 1, 0, 0xFFFFFF);
            // 队伍二名称
            g.setColor(0xF10218);
            g.fillRect(4, 2 + GameEngine.fontHeight + 8, 38, GameEngine.fontHeight + 4);
            
            // 队伍二比分
            g.setColor(0xF10218);
            g.fillRect(44, 2 + GameEngine.fontHeight + 8, 21, GameEngine.fontHeight + 4);
            engine.drawOutlinedText(g, teamName(aiTeam, true), 6, 2 + GameEngine.fontHeight + 10, Graphics.TOP | Graphics.LEFT, 1, 0, 0xFFFFFF);
            engine.drawOutlinedText(g, "" + awayGoals, 46, 2 + GameEngine.fontHeight + 10, Graphics.TOP | Graphics.LEFT, 1, 0, 0xFFFFFF);
        }
        
        // A bottom bar in the holder's team colours names the holder: unitLabels by team index,
        // with the unit index modulo 12 choosing one of the twelve labels.
        if (ballHolder != unitCount) {
            g.setColor(teamColors[units[ballHolder].team][0]);
            g.fillRect(2, screenHeight - 2 - GameEngine.fontHeight - 8, screenWidth - 4, GameEngine.fontHeight + 8);
            g.setColor(teamColors[units[ballHolder].team][1]);
            g.fillRect(4, screenHeight - 2 - GameEngine.fontHeight - 6, screenWidth - 4 - 4, GameEngine.fontHeight + 4);
            engine.drawOutlinedText(g, unitLabels[units[ballHolder].type][ballHolder % 12], 6, screenHeight - 2 - GameEngine.fontHeight - 4, Graphics.TOP | Graphics.LEFT, 1, 0, 0xFFFFFF);
        }
        
        // 结束半场
        if (matchClock > 27000) {
            // At 27000 units (45:00) a period ends, except period 1, which keeps running while the
            // score is level until a goal separates the teams. Ending a period flips direction,
            // requests an end swap, counts the period and opens the result screen.
            if (period == 1 && homeGoals != awayGoals || period != 1) {
                matchClock = 0;
                switch (period) {
                    case 0:
                        direction = -1;
                        break;
                    case 1:
                        direction = 1;
                        break;
                    case 2:
                        direction = -1;
                        break;
                    case 3:
                        direction = 1;
                        break;
                }
                
                // 交换场地
                pendingSwap = 1;
                sound.playIfEnabled(0);
                period++;
                endMessageShown = 0;
                messageTimer = 0;
                setScreen(7);
                frameOffset = 0;
                return;
            }
            
            // Level at the end of period 1: play goes on, the alternate ball frames are used, and
            // texts[201] is posted once.
            frameOffset = 1;
            if (endMessageShown == 0) {
                endMessageShown = 1;
                messageTimer = 0;
                playPhase = 0;
                messageText = texts[201];
            }
        }
    }
    
    /**
     * 构建队伍标签
     */
    final void buildTeamLabels() {
      // Fills ten teams' twelve labels from consecutive texts entries: team t's label i is
      // texts[55 + 12t + i], so team 2's first label is texts[79]. The last label read is
      // texts[174].
      int idx = 55;
      unitLabels = new String[10][12];
      for (int row = 0; row < 10; row++) {
              for (int i = 0; i < 12; i++) {
                           unitLabels[row][i]= texts[idx++];
              }
      }
    }
    
    /**
     * 获取队伍名称
     * @param teamId 队伍ID
     * @param shortName 短名称标志
     * @return 队伍名称
     */
    final String teamName(int teamId, boolean shortName) {
        // Team t's short name is texts[178 + 2t] and its full name texts[179 + 2t], so team 3 uses
        // 184 and 185. Any id outside 0 to 9 returns a fixed filler string.
        switch (teamId) {
            case 0:
                if (shortName) {
                    return texts[178];
                } else {
                    return texts[179];
                }
            case 1:
                if (shortName) {
                    return texts[180];
                } else {
                    return texts[181];
                }
            case 2:
                if (shortName) {
                    return texts[182];
                } else {
                    return texts[183];
                }
            case 3:
                if (shortName) {
                    return texts[184];
                } else {
                    return texts[185];
                }
            case 4:
                if (shortName) {
                    return texts[186];
                } else {
                    return texts[187];
                }
            case 5:
                if (shortName) {
                    return texts[188];
                } else {
                    return texts[189];
                }
            case 6:
                if (shortName) {
                    return texts[190];
                } else {
                    return texts[191];
                }
            case 7:
                if (shortName) {
                    return texts[192];
                } else {
                    return texts[193];
                }
            case 8:
                if (shortName) {
                    return texts[194];
                } else {
                    return texts[195];
                }
            case 9:
                if (shortName) {
                    return texts[196];
                } else {
                    return texts[197];
                }
        }
        return "XXXXXXXXX";
    }
    
    /**
     * 绘制排行榜面板
     * @param g 图形对象
     */
    final void drawHallOfFame(Graphics g) {
        // Each non-empty rank shows the team's picture and two lines built from goals + texts[203]
        // and rounds + texts[204]. The third rank is drawn only when it fits, that is when centerY
        // plus six font heights is less than the screen height.
        currentText = texts[1];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
		if (topTeam != -1) {
			g.drawImage(spriteImages[topTeam][13], 20, centerY - GameEngine.fontHeight * 2, Graphics.TOP | Graphics.HCENTER);
		    currentText = topGoals + texts[203];
	    	engine.drawOutlinedText(g, currentText, screenWidth - 20, centerY - GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
	        currentText = topRounds + texts[204];
	        engine.drawOutlinedText(g, currentText, screenWidth - 20, centerY - GameEngine.fontHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
	    }
        if (midTeam != -1) {
            g.drawImage(spriteImages[midTeam][13], 20, centerY + GameEngine.fontHeight * 1, Graphics.TOP | Graphics.HCENTER);
	        currentText = midGoals + texts[203];
	    	engine.drawOutlinedText(g, currentText, screenWidth - 20, centerY + GameEngine.fontHeight * 1, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
	        currentText = midRounds + texts[204];
	        engine.drawOutlinedText(g, currentText, screenWidth - 20, centerY + GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
	    }
        if ((centerY + GameEngine.fontHeight * 6) < screenHeight && lowTeam != -1) {
            g.drawImage(spriteImages[lowTeam][13], 20, centerY + GameEngine.fontHeight * 4, Graphics.TOP | Graphics.HCENTER);
	        currentText = lowGoals + texts[203];
	    	engine.drawOutlinedText(g, currentText, screenWidth - 20, centerY + GameEngine.fontHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
	        currentText = lowRounds + texts[204];
	        engine.drawOutlinedText(g, currentText, screenWidth - 20, centerY + GameEngine.fontHeight * 5, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
	    }
    }
    
    /**
     * 绘制菜单文本
     * @param g 图形对象
     */
    final void drawHelp(Graphics g) {
        // A centred heading from texts[2] over four rows of paired entries, texts[3] to texts[10],
        // alternating left- and right-aligned.
        currentText = texts[2];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - (GameEngine.fontHeight * 1 + (GameEngine.fontHeight / 2)), Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
        engine.drawOutlinedText(g, texts[3], 6, centerY,  Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        engine.drawOutlinedText(g, texts[4], screenWidth - 6, centerY, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        engine.drawOutlinedText(g, texts[5], 6, centerY + GameEngine.fontHeight, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        engine.drawOutlinedText(g, texts[6], screenWidth - 6, centerY + GameEngine.fontHeight, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        engine.drawOutlinedText(g, texts[7], 6, centerY + GameEngine.fontHeight * 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        engine.drawOutlinedText(g, texts[8], screenWidth - 6, centerY + GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        engine.drawOutlinedText(g, texts[9], 6, centerY + GameEngine.fontHeight * 3, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        engine.drawOutlinedText(g, texts[10], screenWidth - 6, centerY + GameEngine.fontHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        
    }
    
    /**
     * 绘制选项菜单
     * @param g 图形对象
     */
    final void drawOptionsMenu(Graphics g) {
        // Five rows: difficulty, music, effects, tiles and back. The selected row is drawn 1 px
        // lower in the highlight colour. Opened from the pause menu, the difficulty row is drawn
        // in the disabled colour and cannot be selected.
        String text1, text2;
        int difficulty = difficultyLevel;
        if (difficulty == 1) {
            text1 = texts[11];
        } else if (difficulty == 2) {
            text1 = texts[12];
        } else {
            text1 = texts[13];
        }
        currentText = texts[14] + text1;
        if (optionsReturnScreen != 1) {
            if (menuCursor == 1) {
                engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 2 + 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
            } else {
                engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 2 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
            }
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 2 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xDDDDDD);
        }
        
        if (musicOn == 1) {
            text2 = texts[15];
        } else {
            text2 = texts[16];
        }
        currentText = texts[17] + text2;
        if (menuCursor == 2) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 1 + 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        if (showEffects == 1) {
            text2 = texts[15];
        } else {
            text2 = texts[16];
        }
        currentText = texts[18] + text2;
        if (menuCursor == 3) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        
        if (showTiles == 1) {
            text2 = texts[15];
        } else {
            text2 = texts[16];
        }
        currentText = texts[19] + text2;
        if (menuCursor == 4) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 1 + 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        currentText = texts[20];
        if (menuCursor == 5) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 2 + 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 2 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        // The cursor sits at centerY - 2 × fontHeight + menuCursor × fontHeight, which lines it up
        // with the row of the same number. It alternates between the two cursor images every 2
        // frames.
        g.drawImage(spriteImages[0x10][frameCount / 2 % 2], centerX - 38, centerY - GameEngine.fontHeight * 3 + menuCursor * GameEngine.fontHeight + GameEngine.fontHeight, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * 绘制级别菜单
     * @param g 图形对象
     */
    final void drawMainMenu(Graphics g) {
        // Six rows. Row 2 appends savedLevel + 1 to texts[22] and is drawn disabled when
        // savedLevel is 0 or less; moveMenuCursor then skips it.
        currentText = texts[21];
        if (menuCursor == 1) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 2 + 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 2 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        if (savedLevel > 0) {
            currentText = texts[22] + (savedLevel + 1);
            g.setColor(0xB10212);
            if (menuCursor == 2) {
                engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 1 + 1 + GameEngine.fontHeight / 2 , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
            } else {
                engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 1 + GameEngine.fontHeight / 2 , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
            }
        } else {
            currentText = texts[22] + (savedLevel + 1);
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY - GameEngine.fontHeight * 1 + GameEngine.fontHeight / 2 , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xDDDDDD);
        }
        
        currentText = texts[23];
        if (menuCursor == 3) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + 1 + GameEngine.fontHeight / 2  , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        currentText = texts[24];
        if (menuCursor == 4) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 1 + 1 + GameEngine.fontHeight / 2  , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 1 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        currentText = texts[25];
        if (menuCursor == 5) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 2 + 1 + GameEngine.fontHeight / 2  , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 2 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        currentText = texts[26];
        if (menuCursor == 6) {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 3 + 1 + GameEngine.fontHeight / 2  , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 30, centerY + GameEngine.fontHeight * 3 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        g.drawImage(spriteImages[0x10][frameCount / 2 % 2], centerX - 38, centerY - GameEngine.fontHeight * 3 + menuCursor * GameEngine.fontHeight + GameEngine.fontHeight, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * 绘制队伍选择菜单
     * @param g 图形对象
     */
    final void drawTeamSelect(Graphics g) {
        // A header with the chosen team's full name and picture. Below it, up to 8 of the team's
        // 12 labels are listed, starting at subCursor - 1 and stopping before the bottom area or
        // the last label. Left and right arrows at the bottom frame texts[27].
        int row;
        g.setColor(0xB10212);
        int yPos = 52;
      
        int listStart = subCursor - 1;
        row = 0;

        
        g.fillRect(2, 3, screenWidth - 4, 40);
        currentText = teamName(playerTeam, false);
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, 48, 3 + (40 - GameEngine.fontHeight) / 2 , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        
        for (; row < 8 && yPos + row * (GameEngine.fontHeight + 3) < screenHeight - 3 - GameEngine.fontHeight * 3 && listStart < 12; listStart++, row++) {
            g.setColor(0xB10212);
            g.fillRect(2, yPos + row * (GameEngine.fontHeight + 3), screenWidth - 4, GameEngine.fontHeight + 2);
            currentText = unitLabels[playerTeam][listStart];
            engine.drawOutlinedText(g, currentText, 4, yPos + row * (GameEngine.fontHeight + 3) + 1, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        
        currentText = texts[27];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX - textWidth / 2, screenHeight - 2 - GameEngine.fontHeight * 1, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        g.drawImage(arrowLeftImage, centerX - 48, screenHeight - 2 - GameEngine.fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(arrowRightImage, centerX + 48, screenHeight - 2 - GameEngine.fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(spriteImages[playerTeam][13], 23, 23, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * 绘制对战界面
     * @param g 图形对象
     */
    final void drawVersus(Graphics g) {
        // Two boxes, player team first, each with the team's name and picture. Above them is a
        // round line: for rounds 0 to 4 it is 5 - round followed by texts[29] (round 2 shows "3"),
        // and rounds 5 to 8 have their own lines, texts[30] to texts[33].
        int itemHeight = 46;
        int boxY = (screenHeight / 2 - itemHeight) / 2 + GameEngine.fontHeight;

        // 队伍一
        g.setColor(0xB10212);
        g.fillRect(3, boxY, screenWidth - 6, itemHeight);
        currentText = teamName(playerTeam, false);
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, screenWidth - 11, boxY + (itemHeight - GameEngine.fontHeight) / 2 , Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        g.drawImage(spriteImages[playerTeam][13], 11, boxY + 23 , Graphics.VCENTER | Graphics.LEFT);
        
        // 队伍二
        boxY = boxY + ((centerY) - GameEngine.fontHeight) ;
        g.setColor(0xB10212);
        g.fillRect(3, boxY, screenWidth - 6, itemHeight);
        currentText = teamName(aiTeam, false);
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, 11, boxY + (itemHeight - GameEngine.fontHeight) / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        g.drawImage(spriteImages[aiTeam][13], screenWidth - 11, boxY + 23, Graphics.VCENTER | Graphics.RIGHT);
        
        // VS.
        currentText = texts[28];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
        currentText = ("" + (5 - round) + texts[29]);
        if (round == 5) {
            currentText = texts[30];
        } else if (round == 6) {
            currentText = texts[31];
        } else if (round == 7) {
            currentText = texts[32];
        } else if (round == 8) {
            currentText = texts[33];
        }
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX - textWidth / 2, GameEngine.fontHeight / 2, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
    }
    
    /**
     * 绘制结果界面
     * @param g 图形对象
     */
    final void drawResult(Graphics g) {
        // The team with more goals gets the top box; a draw keeps the player team on top. Before
        // the second break (period below 2) the lines are texts[28] and texts[36]; afterwards
        // texts[34] for a decided match or texts[35] for a draw, plus texts[37].
        int itemHeight = 46;
        int boxH = (itemHeight - GameEngine.fontHeight * 2) / 3;
        int boxY = (screenHeight / 2 - itemHeight) / 2 + GameEngine.fontHeight;
        int boxY2 = boxY + ((centerY) - GameEngine.fontHeight);
        int firstY;

        // 胜者在上
        if (homeGoals < awayGoals) {
            firstY = boxY2;
        } else {
            firstY = boxY;
        }
        
        // 队伍一分数
        g.setColor(0xB10212);
        g.fillRect(3, firstY, screenWidth - 6, itemHeight);
        currentText = teamName(playerTeam, false);
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, screenWidth - 11, firstY + boxH , Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        currentText =  "     " + homeGoals;
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, screenWidth - 11 , firstY + boxH * 2 + GameEngine.fontHeight , Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        g.drawImage(spriteImages[playerTeam][13], 11, firstY + 23 , Graphics.VCENTER | Graphics.LEFT);

        // 队伍二分数
        int secondY;
        if (homeGoals < awayGoals) {
            secondY = boxY;
        } else {
            secondY = boxY2;
        }
        
        
        g.setColor(0xB10212);
        g.fillRect(3, secondY, screenWidth - 6, itemHeight);
        currentText = teamName(aiTeam, false);
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, screenWidth - 11, secondY + boxH, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        currentText =   "     " + awayGoals;
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, screenWidth - 11 , secondY + boxH * 2 + GameEngine.fontHeight, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        g.drawImage(spriteImages[aiTeam][13],  11, secondY + 23 , Graphics.VCENTER | Graphics.LEFT);

        if (period < 2) {
            currentText = texts[28];
        } else {
            if (homeGoals != awayGoals) {
                currentText = texts[34];
            } else {
                currentText = texts[35];
            }
        }
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
        if (period < 2) {
            currentText = texts[36];
        } else {
            currentText = texts[37];
        }
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, GameEngine.fontHeight / 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
        
    }
    
    /**
     * 绘制暂停菜单
     * @param g 图形对象
     */
    final void drawPauseMenu(Graphics g) {
        // Three rows from texts[39] to texts[41] under a title; the cursor follows menuCursor from
        // 1 to 3.
        currentText = texts[38];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 2 + GameEngine.fontHeight / 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
        currentText = texts[39];
        textWidth = GameEngine.font.stringWidth(currentText);
        if (menuCursor == 1) {
            engine.drawOutlinedText(g, currentText, centerX - 20, centerY + 1, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 20, centerY , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        currentText = texts[40];
        textWidth = GameEngine.font.stringWidth(currentText);
        if (menuCursor == 2) {
            engine.drawOutlinedText(g, currentText, centerX - 20, centerY + GameEngine.fontHeight * 1 + 1, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 20, centerY + GameEngine.fontHeight * 1 , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        currentText = texts[41];
        textWidth = GameEngine.font.stringWidth(currentText);
        if (menuCursor == 3) {
            engine.drawOutlinedText(g, currentText, centerX - 20, centerY + GameEngine.fontHeight * 2 + 1, Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFDDDD);
        } else {
            engine.drawOutlinedText(g, currentText, centerX - 20, centerY + GameEngine.fontHeight * 2 , Graphics.TOP | Graphics.LEFT, 1, 0xB10212, 0xFFFFFF);
        }
        g.drawImage(spriteImages[0x10][frameCount / 2 % 2], centerX - 28, centerY - GameEngine.fontHeight + menuCursor * GameEngine.fontHeight + GameEngine.fontHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    /**
     * 绘制回合菜单
     * @param g 图形对象
     */
    final void drawTournamentEnd(Graphics g) {
        // Past round 8 the tournament is complete: savedLevel is cleared so it cannot be
        // continued, and texts[42] to texts[44] are shown. Otherwise texts[45] to texts[47] are
        // shown.
        if (round > 8) {
            savedLevel = 0;
            currentText = texts[42];
            textWidth = GameEngine.font.stringWidth(currentText);
            engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
            currentText = texts[43];
            textWidth = GameEngine.font.stringWidth(currentText);
            engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY , Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
            currentText = texts[44];
            textWidth = GameEngine.font.stringWidth(currentText);
            engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY + GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        } else {
            currentText = texts[45];
            textWidth = GameEngine.font.stringWidth(currentText);
            engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 2 , Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
            currentText = texts[46];
            textWidth = GameEngine.font.stringWidth(currentText);
            engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
            currentText = texts[47];
            textWidth = GameEngine.font.stringWidth(currentText);
            engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY + GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFDDDD);
        }
    }
    
    /**
     * 绘制logo
     * @param g 图形对象
     */
    final void drawLogo(Graphics g) {
        // Draws nothing when the logo failed to load.
        if(logoImage != null) {
            g.drawImage(logoImage ,screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
	
    /**
     * 绘制制作人员
     * @param g 图形对象
     */
    final void drawCredits(Graphics g) {
        // Seven lines, texts[48] to texts[54], centred at fixed offsets around centerY.
        currentText = texts[48];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 4, Graphics.TOP | Graphics.RIGHT, 1, 0x444488, 0xFFFFFF);
        currentText = texts[49];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 3 , Graphics.TOP | Graphics.RIGHT, 1, 0x444488, 0xFFFFFF);
        currentText = texts[50];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0x444488, 0xFFFFFF);
        currentText = texts[51];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY - GameEngine.fontHeight * 0 , Graphics.TOP | Graphics.RIGHT, 1, 0x444488, 0xFFFFFF);
        currentText = texts[52];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY + GameEngine.fontHeight * 1 , Graphics.TOP | Graphics.RIGHT, 1, 0x444488, 0xFFFFFF);
        currentText = texts[53];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY + GameEngine.fontHeight * 2, Graphics.TOP | Graphics.RIGHT, 1, 0x444488, 0xFFFFFF);
        currentText = texts[54];
        textWidth = GameEngine.font.stringWidth(currentText);
        engine.drawOutlinedText(g, currentText, centerX + textWidth / 2, centerY + GameEngine.fontHeight * 3, Graphics.TOP | Graphics.RIGHT, 1, 0x444488, 0xFFFFFF);
        
    }
    
    /**
     * 保存游戏设置
     */
    protected final void saveSettings() {
        // Record layout, which loadSettings must match: 5 musicOn, 6 playerTeam, 7
        // difficultyLevel, 8 round, 9 showEffects, 10 showTiles, 11 totalScore. Each value is
        // written by saveLevel(record) followed by saveScore(value, 0).
        saveData.saveLevel(5);
        saveData.saveScore(musicOn, 0);
        saveData.saveLevel(6);
        saveData.saveScore(playerTeam, 0);
        saveData.saveLevel(7);
        saveData.saveScore(difficultyLevel, 0);
        saveData.saveLevel(8);
        saveData.saveScore(round, 0);
        saveData.saveLevel(9);
        saveData.saveScore(showEffects, 0);
        saveData.saveLevel(10);
        saveData.saveScore(showTiles, 0);
        saveData.saveLevel(11);
        saveData.saveScore(totalScore, 0);
    }
    
    /**
     * 加载排行榜
     */
    protected final void loadHallOfFame() {
        // Ranks are records 12 to 14 (top), 15 to 17 (middle) and 18 to 20 (bottom), each holding
        // team, goals and rounds in that order.
        saveData.findScoreRecord(12);
        topTeam = saveData.readScore();
        saveData.findScoreRecord(13);
        topGoals = saveData.readScore();
        saveData.findScoreRecord(14);
        topRounds = saveData.readScore();
        saveData.findScoreRecord(15);
        midTeam = saveData.readScore();
        saveData.findScoreRecord(16);
        midGoals = saveData.readScore();
        saveData.findScoreRecord(17);
        midRounds = saveData.readScore();
        saveData.findScoreRecord(18);
        lowTeam = saveData.readScore();
        saveData.findScoreRecord(19);
        lowGoals = saveData.readScore();
        saveData.findScoreRecord(20);
        lowRounds = saveData.readScore();
    }
    
    /**
     * 将本次成绩写入排行榜
     */
    protected final void saveHallOfFame() {
        // Inserts totalScore into the three ranks by goals; a stored 0 counts as an empty rank.
        // Lower ranks shift down from the fields in memory, so those must match the store;
        // handleSelect reloads them after each save. Example: top 5, middle 3, total 4 gives top
        // 5, middle 4, and the old 3 moves to the bottom rank.
        saveData.findScoreRecord(13);
        int highScore = saveData.readScore();
        if (highScore >= totalScore && highScore != 0) {
            saveData.findScoreRecord(16);
            int medScore = saveData.readScore();
            if (medScore >= totalScore && medScore != 0) {
                saveData.findScoreRecord(19);
                int lowScore = saveData.readScore();
                if (lowScore < totalScore || lowScore == 0) {
                    saveData.saveLevel(18);
                    saveData.saveScore(playerTeam, 0);
                    saveData.saveLevel(19);
                    saveData.saveScore(totalScore, 0);
                    saveData.saveLevel(20);
                    saveData.saveScore(round, 0);
                }
            } else {
                saveData.saveLevel(18);
                saveData.saveScore(midTeam, 0);
                saveData.saveLevel(19);
                saveData.saveScore(midGoals, 0);
                saveData.saveLevel(20);
                saveData.saveScore(midRounds, 0);
                
                saveData.saveLevel(15);
                saveData.saveScore(playerTeam, 0);
                saveData.saveLevel(16);
                saveData.saveScore(totalScore, 0);
                saveData.saveLevel(17);
                saveData.saveScore(round, 0);
            }
        } else {
            saveData.saveLevel(15);
            saveData.saveScore(topTeam, 0);
            saveData.saveLevel(16);
            saveData.saveScore(topGoals, 0);
            saveData.saveLevel(17);
            saveData.saveScore(topRounds, 0);
            
            saveData.saveLevel(18);
            saveData.saveScore(midTeam, 0);
            saveData.saveLevel(19);
            saveData.saveScore(midGoals, 0);
            saveData.saveLevel(20);
            saveData.saveScore(midRounds, 0);
            
            saveData.saveLevel(12);
            saveData.saveScore(playerTeam, 0);
            saveData.saveLevel(13);
            saveData.saveScore(totalScore, 0);
            saveData.saveLevel(14);
            saveData.saveScore(round, 0);
        }
    }
    
    /**
     * 加载游戏设置
     */
    protected final void loadSettings() {
        // Reads the records written by saveSettings, then derives the opponent from the restored
        // team and round.
        saveData.findScoreRecord(5);
        musicOn = (byte)saveData.readScore();
        saveData.findScoreRecord(6);
        playerTeam = (byte)saveData.readScore();
        saveData.findScoreRecord(7);
        difficultyLevel = saveData.readScore();
        saveData.findScoreRecord(8);
        round = saveData.readScore();
        saveData.findScoreRecord(9);
        showEffects = saveData.readScore();
        saveData.findScoreRecord(10);
        showTiles = saveData.readScore();
        saveData.findScoreRecord(11);
        totalScore = saveData.readScore();
        // Opponent is (playerTeam + 1 + round) % 10: team 4 in round 7 faces team 2.
        aiTeam = (byte)((playerTeam + 1 + round) % 10);
    }
    
    /**
     * 绘制消息
     * @param g 图形对象
     */
    final void drawMessage(Graphics g) {
        // The message rises one pixel per frame from the centre. Once it has shown for more than
        // 23 frames and the scoreboard intro is over, play resumes.
        int messageWidth = GameEngine.font.stringWidth(messageText);
        engine.drawOutlinedText(g, messageText, centerX + messageWidth / 2, centerY - messageTimer, Graphics.TOP | Graphics.RIGHT, 1, 0xB10212, 0xFFFFFF);
        if (messageTimer > 23 && introTimer <= 0) {
            playPhase = 1;
            messageTimer = 0;
        }
    }
    
    /**
     * 恢复比赛
     */
    public final void resumeMatch() {
        // Returns to play only when the match screen is current. If the canvas is hidden at that
        // point, it goes to the pause menu instead.
        if (phase != ww_Main.playingPhase && screenId == ww_Main.matchScreen) {
            phase = ww_Main.playingPhase;
        }
        
        if (phase == ww_Main.playingPhase && !GameEngine.canvas.isShown()) {
            setScreen(1);
            menuCursor = 1;
        }
    }
    
    /**
     * 菜单光标移动
     * @param maxCursor 最大光标值
     * @return 是否按下确认键
     */
    public final boolean moveMenuCursor(int maxCursor) {
        // Returns true on star, fire, soft-left or pound without moving the cursor. Otherwise one
        // call moves by one row: up and down normally, while on team select left and right change
        // the team and up and down scroll the labels from 1 to 12. Moving the cursor resets
        // subCursor to 1.
        boolean selected = false;
        
        if (keyStar || keyFire || keySoftLeft || keyPound) {
            selected = true;
        } else {
            selected = false;
            
            if (keyUp && screenId == 5) {
                subCursor--;
                if (subCursor < 1) {
                    subCursor = 1;
                }
            } else if (keyDown && screenId == 5) {
                subCursor++;
                if (subCursor > 12) {
                    subCursor = 12;
                }
            }
            
            if (screenId != 5 && keyUp || screenId == 5 && keyLeft) {
                menuCursor--;
                // Disabled rows are stepped over: options row 1 when opened from pause, and
                // main-menu row 2 without a saved round. On the main menu with no saved round,
                // going up from row 3 lands on row 1, and from row 1 wraps to 6.
                if (menuCursor == 1 && screenId == 10 && optionsReturnScreen == 1) {
                    menuCursor--;
                }
                if (menuCursor == 2 && screenId == 3 && savedLevel <= 0) {
                    menuCursor--;
                }
                if (menuCursor < 1) {
                    menuCursor = maxCursor;
                }
                subCursor = 1;
            } else if (screenId != 5 && keyDown || screenId == 5 && keyRight) {
                menuCursor++;
                if (menuCursor == 1 && screenId == 10 && optionsReturnScreen == 1) {
                    menuCursor++;
                }
                if (menuCursor == 2 && screenId == 3 && savedLevel <= 0) {
                    menuCursor++;
                }
                // Moving down past the last row wraps to row 1, or to row 2 in options opened from
                // pause, so the cursor never lands on the disabled row.
                if (menuCursor > maxCursor) {
                    if (screenId == 10) {
                        if (optionsReturnScreen == 1) {
                            menuCursor = 2;
                        } else {
                            menuCursor = 1;
                        }
                    } else {
                        menuCursor = 1;
                    }
                }
                subCursor = 1;
            }
        }
        return selected;
    }
    
    /**
     * 处理选择
     */
    protected final void handleSelect() {
        // During play only soft-left acts, opening the pause menu. On menus the current screen
        // decides what the input does and where to go next.
        if (phase == ww_Main.playingPhase) {
            if (keySoftLeft) {
                setScreen(1);
                menuCursor = 1;
            }
        } else {
            switch (screenId) {
                case 0:
                    // The title waits 20 frames before accepting input, then loads the menu logo
                    // and backdrop; a failure leaves the backdrop null. It then opens the main
                    // menu.
                    if (messageTimer > 20) {
                    	 try {
                             logoImage = Image.createImage("/titlechar2.png");
                             backdropImage = Image.createImage("/titlechar3.png");
                          } catch (Exception ex) {
                      	   backdropImage = null;
                          }
                        screenId = 3;
                    }
                    break;
                    
                case 1:
                    if (moveMenuCursor(3)) {
                        switch (menuCursor) {
                            case 1:
                                // Resume re-adds the pause command in windowed mode before
                                // returning to the match.
                                sound.playIfEnabled(0);
                                screenId = ww_Main.matchScreen;
                                if (!GameEngine.fullCanvasMode) {
                                	GameEngine.canvas.addCommand(ww_Main.pauseCommand);
                                }
                                break;
                            case 2:
                                optionsReturnScreen = 1;
                                screenId = 10;
                                // Options opened from pause start on row 2, because row 1
                                // (difficulty) is disabled there.
                                menuCursor = 2;
                                break;
                            case 3:
                                screenId = 3;
                                menuCursor = 1;
                                break;
                        }
                    }
                    break;
                    
                case 2:
                    screenId = 3;
                    menuCursor = 1;
                    break;
                    
                case 3:
                    if (moveMenuCursor(6)) {
                        switch (menuCursor) {
                            case 1:
                                sound.playIfEnabled(0);
                                // New tournament: menuCursor is 1 here, so team 0 is preselected.
                                // The round and score totals are zeroed before team selection.
                                playerTeam = (byte) (menuCursor - 1);
                                screenId = 5;
                                subCursor = 1;
                                System.gc();
                                round = 0;
                                totalScore = 0;
                                resetMatchState();
                                matchClock = 0;
                                break;
                            case 2:
                                sound.playIfEnabled(2);
                                screenId = 4;
                                // Continue reloads the saved settings, including playerTeam and
                                // aiTeam, and restarts from the saved round.
                                loadSettings();
                                round = savedLevel;
                                resetMatchState();
                                matchClock = 0;
                                break;
                            case 3:
                                sound.playIfEnabled(2);
                                screenId = 6;
                                break;
                            case 4:
                                sound.playIfEnabled(2);
                                screenId = 11;
                                break;
                            case 5:
                                sound.playIfEnabled(2);
                                optionsReturnScreen = 3;
                                screenId = 10;
                                menuCursor = 1;
                                break;
                            case 6:
                                saveSettings();
                                // Settings are saved before the application is asked to exit.
                                engine.midlet.destroyApp(false);
                                break;
                        }
                    }
                    break;
                    
                case 4:
                    // The transition starts only once, after 20 frames on the screen; paintScreen
                    // takes over from here.
                    if (messageTimer > 20 && transitionFrames == 0) {
                        transitionFrames = 2;
                    }
                    break;
                    
                case 5:
                    if (moveMenuCursor(10)) {
                        // menuCursor runs from 1 to 10, so the team is menuCursor - 1. For rounds
                        // 0 to 8 the opponent formula never gives the player's own team; the check
                        // guards other rounds.
                        playerTeam = (byte) (menuCursor - 1);
                        screenId = 4;
                        sound.playIfEnabled(2);
                        aiTeam = (byte) ((playerTeam + 1 + round) % 10);
                        if (aiTeam == playerTeam) {
                            aiTeam = (byte) ((playerTeam + 1) % 10);
                        }
                        resetMatchState();
                        return;
                    }
                    // Until confirmed, the team follows the cursor, so the header and label list
                    // update live.
                    playerTeam = (byte) (menuCursor - 1);
                    break;
                    
                case 6:
                    screenId = 3;
                    break;
                    
                case 7:
                    if (messageTimer > 20) {
                        // Before the second break, the next half starts: the AI kicks off, and
                        // setupUnits carries out the end swap that drawHud requested.
                        if (period < 2) {
                            playPhase = 0;
                            messageTimer = 0;
                            if (period == 0) {
                                messageText = texts[198];
                            } else {
                                if (period == 1) {
                                    messageText = texts[202];
                                }
                            }
                            kickOffTeam = aiTeam;
                            setupUnits();
                            sound.playIfEnabled(0);
                            if (!GameEngine.fullCanvasMode) {
                             	GameEngine.canvas.addCommand(ww_Main.pauseCommand);
                            }
                            screenId = ww_Main.matchScreen;
                        } else {
                            // A loss or draw ends the tournament: the player's goals are added and
                            // the hall of fame is saved and reloaded. A win advances the round
                            // with the next opponent and saves; past round 8 it also records the
                            // hall of fame and shows the tournament end.
                            if (homeGoals <= awayGoals) {
                                totalScore += homeGoals;
                                saveHallOfFame();
                                loadHallOfFame();
                                menuCursor = 1;
                                screenId = 2;
                            } else {
                                round++;
                                aiTeam = (byte) ((playerTeam + 1 + round) % 10);
                                totalScore += homeGoals;
                                resetMatchState();
                                screenId = 4;
                                saveSettings();
                                savedLevel = round;
                                if (round > 8) {
                                    saveHallOfFame();
                                    loadHallOfFame();
                                    savedLevel = 0;
                                    menuCursor = 1;
                                    screenId = 2;
                                }
                            }
                        }
                    }
                    break;
                    
                case 8:
                    if (messageTimer > 20 && transitionFrames == 0) {
                        transitionFrames = 2;
                        // The logo image is dropped before the transition loads the menu assets.
                        logoImage = null;
                    }
                    break;
                    
                case 9:
                    if (messageTimer > 20) {
                        messageTimer = 0;
                        screenId = 8;
                        sound.playIfEnabled(0);
                    }
                    break;
                    
                case 10:
                    if (moveMenuCursor(5)) {
                        switch (menuCursor) {
                            case 1:
                                // Changing difficulty resets tournament progress, so a run cannot
                                // continue at a different difficulty.
                                round = 0;
                                savedLevel = 0;
                                difficultyLevel++;
                                if (difficultyLevel > 3) {
                                    difficultyLevel = 1;
                                }
                                break;
                                
                            case 2:
                                if (musicOn == 0) {
                                    musicOn = 1;
                                } else {
                                    musicOn = 0;
                                    // Switching music off also stops the track that is playing.
                                    sound.stopTrack();
                                }
                                break;
                                
                            case 3:
                                if (showEffects == 0) {
                                    showEffects = 1;
                                } else {
                                    showEffects = 0;
                                }
                                break;
                                
                            case 4:
                                if (showTiles == 0) {
                                    showTiles = 1;
                                } else {
                                    showTiles = 0;
                                }
                                break;
                                
                            case 5:
                                // Leaving saves every setting and returns to the screen options
                                // was opened from.
                                saveSettings();
                                sound.playIfEnabled(2);
                                screenId = optionsReturnScreen;
                                menuCursor = 1;
                                break;
                        }
                    }
                    break;
                    
                case 11:
                    screenId = 3;
                    break;
            }
        }
    }
}
