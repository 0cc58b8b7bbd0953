/*
 * Runs a Dou Dizhu card game on a fixed 240x320 full-screen MIDP canvas, driven by one background
 * thread that the constructor starts and that loops while GameMidlet.running. Each tick hands the
 * latest key press to SceneController, or to the pause screen, then advances table logic in
 * updateGame, repaints and sleeps to make the tick about 100 ms. Frames are drawn into an
 * off-screen buffer: paint first shows the buffer from the previous call, shifted by the shake
 * offsets, then clears it and has the current scene redraw it with the card, hand, score and
 * bubble helpers here. hideNotify and showNotify switch between pause mode 28 and the saved mode.
 * saveRecord and loadRecord keep scores, prop counts and progress in a single RMS record.
 */
package unnamed;

import game.GameMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public final class DoudizhuCanvas extends GameCanvas
  implements Runnable
{
  /**
   * Off-screen frame; paint puts on screen what the previous paint call drew here, so output lags
   * by one repaint.
   */
  private Image backBuffer;
  private Graphics backGraphics;
  /**
   * Absolute code of the last key pressed, written by the event thread; the loop reads it once per
   * tick and resets it to 0, so only the newest press in a tick counts.
   */
  public int pressedKey;
  /**
   * Set on key release and cleared by the loop each tick; on the table scene any release ends the
   * held-key repeat.
   */
  public int releasedKey;
  public Solitaire game;
  private Image elseArrowImage;
  private Image cardBackImage;
  private Image wordImage;
  private Image lordImage;
  private Image numberImage;
  private Image multipleImage;
  public Image resultNumberImage;
  public boolean unusedFlag = false;

  /**
   * Owned count for each of the nine props, in the same index order as propPrices and propTexts;
   * saveRecord and loadRecord move all nine in this order.
   */
  public int[] propCounts = { 0, 0, 0, 0, 0, 0, 0, 0, 0 };

  /**
   * Per-prop flags with nine entries, created by loadGameData if no array exists; drawScore reads
   * index 6 and shows the round score times 10 while it is positive, so it must exist before the
   * first score draw.
   */
  public byte[] propFlags;
  /**
   * Price of each prop, matching the price written at the end of the propTexts entry with the same
   * index.
   */
  public byte[] propPrices = { 5, 5, 5, 5, 5, 5, 30, 40, 50 };

  public int baseScore = 100;
  public boolean quickDeal = false;
  public boolean noticeShown = false;

  public byte[] seatRoles = { 1, 2, 1, 2, 1, 1, 1, 1, 1, 2, 2, 1 };

  public int[][] seatCardPositions = { { 7, 3, 2, 3 }, { 7, 3, 2, 3, 6, 3 }, 
    { 5, 3, 4, 3 }, { 2, 3, 4, 3, 5, 3 }, { 0, 3, 7, 3 }, 
    { 0, 3, 7, 3 }, { 1, 3, 7, 3 }, { 1, 3, 7, 3 }, { 1, 3, 7, 3 }, 
    { 1, 3, 5, 3, 7, 3 }, { 1, 3, 5, 3, 7, 3 }, { 2, 3, 0, 3 } };

  public static short[][] comboTable = { { 1, 2 }, { 1, 2, 3 }, { 4, 5 }, 
    { 2, 5, 4 }, { 6, 7 }, { 6, 7 }, { 8, 7 }, { 8, 7 }, { 9, 7 }, 
    { 9, 5, 7 }, { 9, 5, 7 }, { 2, 6 } };

  public static short[] seatOrder = { 6, 8, 2, 0, 4, 5, 3, 7 };

  public byte pendingProp = -1;

  /**
   * Descriptions of the nine props, indexed like propCounts and propPrices.
   */
  public static String[] propTexts = 
  { 
    "开局前提示使用,强制任命自己叫地主.价格:5", 
    "局中使用,本次比赛不算分.价格:5", 
    "局中使用,本次比赛算双倍分.价格:5", 
    "从大家的已用牌中取回一张非花色牌.价格:5", 
    "随机丢掉三张牌,手牌少于6不可用.价格:5", 
    "用最小的牌,随机交换其他人一张牌.价格:5", 
    "比赛底分*10,手牌小于15不可用.价格:30", 
    "得到随机三张牌,已出三张牌后可用.价格:40", 
    "炸掉火箭之外的任何牌型,不计倍分.价格:50" };

  /**
   * Six groups of eight short chat lines.
   */
  public static String[][] chatPhrases = 
  { 
    { 
    "快点快点", "好慢哦~", "蜗牛蜗牛", "Zzzz", "天快黑了", "还没好啊", 
    "受不了了", "别烧点卡" }, 
    { "嘿！", "看牌！", "瞧好吧！", "先这样！", "出这张", "慢慢来~", "先拿一手", 
    "咿嘿！" }, 
    { "呜，不要", "要不到", "不要", "这怎么要", "呜呜", "真头疼", "要不到啊", 
    "可恶,过" }, 
    { "看招！！", "认输吧！", "就这样？", "哈哈哈哈", "回老家吧", "就这水平", 
    "看你怎办", "难不到我" }, 
    { "哈哈哈哈", "又赢了", "想输真难", "独孤求败", "轻松获胜", "没悬念啊", 
    "再来再来", "还敢来么" }, 
    { "孤注一掷", "横扫乾坤", "势不可挡", "天下无双", "强运为王", "国士无双", 
    "无敌！！", "空前绝后" } };

  public boolean paused;

  /**
   * Ticks a direction key has been held on the table; the repeat in updateGame starts only after
   * this passes 4.
   */
  private byte keyRepeatTicks;
  /**
   * Dealing ticks left in game state 1; each tick deals one more visible card to the pile at
   * turnIndex.
   */
  public int waitTicks;
  public int turnIndex;
  /**
   * Vertical pixel offsets into the multiplier digit strip for the tens and ones digit, 14 pixels
   * per digit; drawScore moves them 1 pixel per call toward their targets.
   */
  public int[] scrollOffsets;
  /**
   * Makes the first drawScore jump straight to the current rate digits instead of scrolling to
   * them.
   */
  public boolean firstFrame = true;
  public int shakeX = 0;

  public int shakeY = 0;
  public boolean shaking = false;
  /**
   * Frames left in the current shake; startShake sets it to 8 and updateShake counts it down.
   */
  public int shakeTicks = 8;

  public int shakeAmount = 0;
  /**
   * When set, a finished turn waits until tiltOffset reaches the position for the current pile;
   * bubbles and lord marks shift right by twice tiltOffset.
   */
  public boolean tilting = false;
  public int tiltOffset = 0;
  public int idleLimit = 69;
  /**
   * Enables the per-turn countdown that updateGame runs only during the human player's turn.
   */
  public boolean timerRunning;
  public int countdownSeconds;
  /**
   * Seconds allowed per turn, chosen by timeLevelIndex; index 3, for example, gives 30.
   */
  public final int[] timeLimits = { 60, 50, 40, 30, 20, 15 };

  public final byte[] timeLevels = { 1, 1, 1, 2, 2, 2 };

  public int timeLevelIndex;
  public int difficulty;
  /**
   * lastTickTime is the time of the latest check and timerBase the time of the last counted
   * second; a second is taken off only once more than 1200 ms separate them.
   */
  public long lastTickTime;
  public long timerBase;
  /**
   * Three slots that the constructor sets to -1.
   */
  public int[] selectedCards;
  public Image resultNpcImage;
  public Image resultPlayerImage;
  public Image resultNameImage;
  public Image leftCardNumImage;
  public Image leftCardWordImage;
  public Image spareImage;
  public Image dialogSmallImage;
  public Image dialogMidImage;
  public Image dialogBigImage;
  public Image scoreNumImage;
  public Image propNumImage;
  public Image cardRoundImage;
  public Image paiShuziImage;
  public Image huaseImage;
  public Image paiMianImage;
  public Image backImage;
  public Image battleImageA;
  public Image battleImageB;
  public Image battleImageC;
  public boolean extraOption;
  public static String[] scrollLines;
  public static String[] loadingTips;
  public static String[] creditLines;

  public int statWins;
  public int statLosses;
  public int statDraws;
  public int statRuns;

  public Image storyTextImage;
  public int storyLevel;

  /**
   * One row per line of the loaded dialog file, each split by splitText into display pieces of at
   * most 30 characters; loadDialog replaces it as a whole.
   */
  public String[][] dialogLines = null;
  public int dialogLineIndex;
  public int dialogPageIndex;
  public Image spareImageA;
  public Image spareImageB;
  /**
   * Counts steps of the end-of-round pause in game state 6: on the first step the opponents may
   * speak, and after the eighth the result scene opens.
   */
  public int actionTicks;
  public boolean introDone = false;

  public static SoundPlayer soundManager;

  public Image logoImage;
  public Image spareImageC;
  /**
   * True between hideNotify and showNotify; while set, the loop only stops sound and repaints, and
   * both updateGame and paint return early.
   */
  public static boolean inBackground;

  /**
   * Whether music was playing when the app was hidden; it is restored when the player leaves the
   * pause screen with key 5.
   */
  public static boolean soundWasOn;
  /**
   * Mode to go back to after pause; hideNotify does not overwrite it with the pause mode 28
   * itself.
   */
  public static byte lastGameState;
  public int storySaved;

  public boolean sawTutorial;

  public boolean showDebugMemory = false;
  public boolean instantText = false;

  /**
   * Static, and the constructor starts a thread only while this is null, so later canvases reuse
   * the first loop.
   */
  public static Thread gameThread;
  public static SpriteManager spareHelper;
  /**
   * Frames drawn on the logo screen: at 10 saved data is loaded, and at 40 the menu scene opens;
   * hideNotify sets it to -1 so that both steps run again.
   */
  public static int introFrames;
  /**
   * Tens and ones digit of the round rate, rebuilt on each drawScore call.
   */
  public static int[] rateDigits;
  /**
   * Screen positions taken once from SpriteManager.loadRect and kept for later draws, like
   * multiplePos and playerScorePos below.
   */
  public static short[] scoreDigitPos;
  public static short[] multiplePos;
  public static short[] playerScorePos;

  /**
   * While true, key presses are thrown away each tick and updateGame does nothing.
   */
  private boolean keyLocked;
  /**
   * The canvas built last; static helpers reach it through getInstance.
   */
  private static DoudizhuCanvas instance;
  /**
   * Last field of the saved record, written and read as a short.
   */
  public static short savedShort;

  /**
   * Returns the canvas built last; before any constructor has run it prints an error and returns
   * null.
   */
  public static final DoudizhuCanvas getInstance()
  {
    if (instance == null) {
      System.out.println("error:Canvas is null point");
      return null;
    }

    return instance;
  }

  /**
   * Brings the app back to the front. If the human player is on the table scene 16, it is their
   * pile's turn in game state 5 or 8 and the game is not paused, the game goes to state 8 with
   * menu selection 0 and stays out of the pause screen; otherwise a return from the background
   * enters pause mode 28.
   */
  public final void showNotify()
  {
    System.gc();

    // currentPile 0 is the human player's pile, matching the countdown and cursor code that check
    // it.
    if ((this.game.currentPile == 0) && 
      (SceneController.getCurrentScene() == 16) && 
      ((getInstance().game.state == 5) || (getInstance().game.state == 8)) && 
      (!this.paused))
    {
      SoundPlayer.stop(SoundPlayer.currentTrack());
      getInstance().game.state = 8;
      SceneController.menuSel = 0;
      inBackground = false;

      return;
    }

    // Run loop then waits for key 5 before going back to lastGameState.
    if (inBackground) {
      Solitaire.mode = 28;
    }
    inBackground = false;
    if (inBackground) {
      return;
    }
    if (Solitaire.mode == 27) {
      return;
    }
  }

  /**
   * Saves the mode and sound state before the app goes to the background. A second hide while
   * already paused leaves lastGameState unchanged, so resuming still goes back to the real mode.
   */
  public final void hideNotify()
  {
    inBackground = true;
    if (Solitaire.mode != 28) {
      lastGameState = Solitaire.mode;
    }
    // Hiding during the logo restarts its frame count at -1, so data loading at frame 10 and the
    // scene change at frame 40 run again after resume.
    if (lastGameState == 27) {
      introFrames = -1;
    }

    // Captured before stopping, because stopping clears the playing state that resume needs to
    // restore.
    soundWasOn = SoundPlayer.isPlaying;
    if (SoundPlayer.isPlaying)
    {
      SoundPlayer.stop(SoundPlayer.currentTrack());
    }
  }

  /**
   * Level scales the shake range by 10; level 2 gives 20, so for 8 ticks each offset is
   * DrawUtil.random(20) minus 10, spread around zero.
   */
  public final void startShake(int level) {
    this.shaking = true;
    this.shakeTicks = 8;
    this.shakeAmount = (level * 10); }

  /**
   * Called once per loop tick after the sleep. Once the 8 frames run out, shaking turns off but
   * the last offsets stay for one more tick, until the next call resets them to zero.
   */
  public final void updateShake() {
    if (this.shaking) {
      if (this.shakeTicks > 0) {
        this.shakeX = (DrawUtil.random(this.shakeAmount) - this.shakeAmount / 2);
        this.shakeY = (DrawUtil.random(this.shakeAmount) - this.shakeAmount / 2);
        this.shakeTicks -= 1;
      } else {
        this.shaking = false;
      }
    }
    else {
      this.shakeTicks = 0;
      this.shakeX = 0;
      this.shakeY = 0;
    }
  }

  /**
   * Builds the 240x320 back buffer, resets stats and timers, and registers the canvas as the
   * instance before the game object and loop thread exist. setState(27) asks for the mode that
   * paint draws as the logo screen.
   */
  public DoudizhuCanvas(boolean flag)
  {
    super(false);
    setFullScreenMode(true);
    this.storyLevel = 1;
    this.statWins = 0; this.statLosses = 0; this.statDraws = 0;
    this.statRuns = 0;
    this.storySaved = 0;
    this.backBuffer = Image.createImage(240, 320);
    this.backGraphics = this.backBuffer.getGraphics();
    this.backGraphics.setFont(DrawUtil.font);
    this.timerRunning = false;
    this.countdownSeconds = 0;
    this.timeLevelIndex = 0;
    this.lastTickTime = 0L;
    instance = this;
    this.sawTutorial = false;
    // All three slots start at -1.
    this.selectedCards = new int[3];
    this.selectedCards[0] = -1;
    this.selectedCards[1] = -1;
    this.selectedCards[2] = -1;
    this.difficulty = 1;
    this.actionTicks = 0;
 
    if (this.game == null) {
      this.game = new Solitaire(this);
      setState((byte)27);
    }
    if (gameThread == null) {
      gameThread = new Thread(this);
      gameThread.start();
    }
  }

  /**
   * Main loop, one pass per tick, about 100 ms. Foreground order: keys go to the pause screen or
   * to SceneController.tickScene, the key is cleared, release handling runs, updateGame advances
   * logic, a repaint is requested, the thread sleeps out the rest of 100 ms, and the shake steps.
   */
  public final void run()
  {
    try
    {
      while (GameMidlet.running)
      {
        long currentTimeMillis = System.currentTimeMillis();

        long elapsed;
        // In the background sound is stopped on every pass; the 100 ms sleep happens only while
        // SceneController.loopThread is set.
        if (inBackground)
        {
          SoundPlayer.stop(SoundPlayer.currentTrack());

          updateGame();
          repaint(0, 0, 240, 320);
          try
          {
            if (SceneController.loopThread != null)
            {
              Thread.sleep(100L);
            }
          } catch (Exception localException2) {
            System.out.println(localException2.toString());
          }

        }
        else
        {
          if (this.keyLocked) {
            this.pressedKey = 0;
          }
          else
          {
            // Pause mode: only key code 53, the 5 key that the pause text asks for, resumes. It
            // restores the saved mode and, for the scenes listed, the sound setting and looping
            // track 0.
            if (Solitaire.mode == 28)
            {
              if (this.pressedKey == 53)
              {
                Solitaire.mode = lastGameState;
                switch (SceneController.getCurrentScene())
                {
                case 0:
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                case 9:
                case 14:
                case 15:
                case 17:
                case 18:
                case 19:
                case 20:
                case 25:
                  SoundPlayer.enabled = soundWasOn;
                  SoundPlayer.play(0, -1);
                  break;
                case 16:
                  SoundPlayer.enabled = soundWasOn;
                  // On the table, music restarts only outside game states 8 to 12.
                  if ((this.game.state != 8) && (this.game.state != 10) && (this.game.state != 9) && (this.game.state != 12) && (this.game.state != 11))
                  {
                    SoundPlayer.play(0, -1);
                  }
                  break;
                // Scene 26 shows the loading screen for a second while SceneController.loopThread
                // is set.
                case 26:
                  if (SceneController.loopThread != null)
                  {
                    SceneController.paintLoading(this.backGraphics);

                    repaint(0, 0, 240, 320);

                    Thread.sleep(1000L);
                  }
                  break;
                default:
                  break;
                }
              }
            }

            else {
              SceneController.tickScene();
            }

            // Each press is used by one tick only; repeats on the table come from game.heldKey,
            // not from this field.
            this.pressedKey = 0;
          }
          if ((this.releasedKey != 0) && 
            (SceneController.getCurrentScene() == 16) && 
            (this.game.heldKey != 0))
          {
            this.game.heldKey = 0;
            this.keyRepeatTicks = 0;
          }

          this.releasedKey = 0;
          updateGame();

          repaint(0, 0, 240, 320);

          // Pacing: a tick that took 30 ms sleeps 70 ms; a tick of 100 ms or more does not sleep.
          if ((elapsed = System.currentTimeMillis() - currentTimeMillis) < 100L)
          {
            try
            {
              Thread.sleep(100L - elapsed);
            }
            catch (Exception localException3) {
            }
          }
          updateShake();
        }
      }
      // Any exception from the loop body ends the loop, and the thread with it.
      return; } catch (Exception localException1) {
    }
  }

  /**
   * Per-tick logic chosen by Solitaire.mode. Mode 3 is the card table, which runs the state
   * machine for dealing, bidding, turns and the round end, then the key repeat, idle chatter,
   * opponent updates and hints. Modes 4, 22 and 23 count stepCount, and mode 23 goes to state 2
   * after more than 100 steps, about 10 seconds at 100 ms ticks. Mode 12 updates the tip.
   */
  private void updateGame()
  {
    if (this.keyLocked || inBackground) return;
    switch (Solitaire.mode)
    {
    case 2:
    case 15:
    case 21:
      return;
    case 3:
      // states 3 and 5 go on to the table turn, states 2, 4 and 6 to the dealing step
      roundStep: {
        dealStep: {
          switch (this.game.state)
          {
          // State 0 only moves on to dealing in the next tick.
          case 0:
            this.game.enterState((byte)1);

            break roundStep;
          case 1:
            // Dealing: turnIndex is passed through game.mapPile, then that pile shows one more of
            // its cards, never beyond cardCount. When waitTicks runs out, or quickDeal is set, the
            // game goes to state 2.
            if (!this.quickDeal) {
              if (this.waitTicks > 0) {
                this.waitTicks -= 1;

                this.turnIndex = this.game.mapPile(this.turnIndex);
                if (this.game.piles[this.turnIndex].dealtCount < this.game.piles[this.turnIndex].cardCount)
                {
                  this.game.piles[this.turnIndex].dealtCount++;
                }
              } else {
                this.game.enterState((byte)2);
              }
            } else this.game.enterState((byte)2);

            break roundStep;
          case 2:
          case 6:
            break dealStep;
          case 3:
            break;
          case 4:
            // At the start of the human player's turn, the countdown gets the full limit and both
            // timestamps are set to now.
            if ((this.timerRunning) && (this.turnIndex == 0))
            {
              this.countdownSeconds = this.timeLimits[this.timeLevelIndex];

              this.lastTickTime = System.currentTimeMillis();
              this.timerBase = this.lastTickTime;
            }
            break dealStep;
          // Counted seconds take more than 1200 ms each and are checked once per tick, so a 30
          // limit lasts over 36 s. At zero, input locks, pile 0 gets result 1, state 7 is set and
          // the result scene 25 opens.
          case 5:
            if ((this.timerRunning) && (this.game.currentPile == 0))
            {
              this.lastTickTime = System.currentTimeMillis();
              if (this.lastTickTime - this.timerBase > 1200L)
              {
                this.countdownSeconds -= 1;

                this.timerBase = this.lastTickTime;

                if (this.countdownSeconds <= 0)
                {
                  this.game.lockedInput = true;

                  this.game.piles[0].result = 1;

                  this.game.state = 7;

                  SceneController.changeScene(25); } 
              }
            }
            break;
          default:
            break roundStep;
          }

          if (!this.game.waiting)
          {
            // Tilt targets are 0 for piles 0 and 3, -20 for pile 1 and +20 for pile 2, in steps of
            // 5. Moving from 0 to -20 takes four steps, and the turn finishes on the fifth tick,
            // when the target is confirmed.
            if (this.tilting)
            {
              int j = 0;
              switch (this.game.currentPile)
              {
              case 0:
                if (this.tiltOffset > 0) {
                  this.tiltOffset -= 5;
                }
                else {
                  this.tiltOffset = 0;

                  j = 1;
                }
                break;
              case 1:
                if (this.tiltOffset > -20) {
                  this.tiltOffset -= 5;
                }
                else {
                  this.tiltOffset = -20;

                  j = 1;
                }
                break;
              case 2:
                if (this.tiltOffset < 20) {
                  this.tiltOffset += 5;
                }
                else {
                  this.tiltOffset = 20;

                  j = 1;
                }
                break;
              case 3:
                if (this.tiltOffset < 0) {
                  this.tiltOffset += 5;
                }
                else {
                  this.tiltOffset = 0;

                  j = 1;
                }
                break;
              default:
                break;
              }

              if (j != 0)
              {
                // Both branches run these three calls in the same order once a turn can finish.
                this.game.applyFinishedTurn();

                this.game.tickWait();
                this.game.tickAnimation();
              }
            } else {
              this.game.applyFinishedTurn();

              this.game.tickWait();
              this.game.tickAnimation();
            }
          }
          break roundStep;
        }

        if (!this.game.waiting)
        {
          // placedCount goes up by one per tick until pileCount - 1; on the next tick the state
          // advances (2 to 3, 4 to 5) and placedCount goes back to 0. With pileCount 3 that takes
          // three ticks.
          if (this.game.placedCount < this.game.pileCount - 1)
          {
            this.game.placedCount += 1;
          } else {
            if (this.game.state == 2)
            {
              this.game.enterState((byte)3);
            } else if (this.game.state == 4)
            {
              this.game.enterState((byte)5);
            } else if (this.game.state == 6)
            {
              // actionTicks rises once per full placedCount cycle, so with pileCount 3 the move to
              // state 7 comes after 9 × 3 = 27 ticks.
              this.actionTicks += 1;

              if (this.actionTicks == 1)
              {
                // Opponents 1 and 2, and opponent 3 only at level 2, each speak when
                // DrawUtil.random(100) is at most 75: line group 5 when their result is 0, and
                // group 3 otherwise.
                for (int i = 1; i < 4; i++)
                {
                  if (DrawUtil.random(100) <= 75)
                  {
                    if (i != 3) {
                      if (this.game.piles[i].result == 0)
                        this.game.piles[i].speak(5);
                      else
                        this.game.piles[i].speak(3);
                    } else if (this.game.level == 2)
                    {
                      if (this.game.piles[i].result == 0)
                        this.game.piles[i].speak(5);
                      else {
                        this.game.piles[i].speak(3);
                      }
                    }
                  }
                }
              }
              if (this.actionTicks > 8)
              {
                this.actionTicks = 0;

                this.tiltOffset = 0;

                this.game.enterState((byte)7);

                SceneController.changeScene(25);
              }
            }

            this.game.placedCount = 0;
          }
        }
      }

      // A held direction moves the cursor only after keyRepeatTicks has counted to 5, that is from
      // the sixth tick on, and then on every tick until release.
      if (this.game.heldKey != 0) {
        if (this.keyRepeatTicks > 4)
          moveSelection();
        else
          this.keyRepeatTicks = ((byte)(this.keyRepeatTicks + 1));
      }
      // Idle chatter: a non-negative playerWaitTicks counts ticks, and every 50 ticks a pile
      // picked by DrawUtil.random(pileCount) speaks line group 1, unless input is locked.
      if (this.game.playerWaitTicks >= 0) {
        this.game.playerWaitTicks += 1;

        if (this.game.playerWaitTicks >= 50)
        {
          this.game.playerWaitTicks = 0;

          int pileIndex = DrawUtil.random(this.game.pileCount);
          if (!this.game.lockedInput)
          {
            this.game.piles[pileIndex].speak(1);
          }
        }

      }

      // Only the opponent piles, index 1 and up, are updated each tick.
      for (int i = 1; i < this.game.piles.length; i++) {
        this.game.piles[i].update();
      }

      // Hints advance only while not paused; while paused, noticeShown is cleared every tick.
      if (!this.paused)
      {
        this.game.tickHint();

        return;
      }
      this.noticeShown = false;
      return;
    case 4:
      this.game.stepCount += 1;

      return;
    case 12:
      SceneController.updateTip();

      break;
    case 22:
      this.game.stepCount += 1;

      return;
    case 23:
      this.game.stepCount += 1;
      if (this.game.stepCount > 100)
      {
        setState((byte)2);
        return;
      }
      break;
    default:
      break;
    }
  }

  /**
   * Runs a garbage collection before every state change handed to the game object.
   */
  public final void setState(byte state)
  {
    System.gc();
    this.game.setState(state);
  }

  /**
   * Each image loads only while its field is null, so repeated calls reuse what is loaded; the
   * sound bank is loaded on every call. cardRoundImage, used by drawCard, is loaded here.
   */
  public final void loadImages()
  {
    if (soundManager == null) {
      soundManager = new SoundPlayer();
    }
    SoundPlayer.load("/Sound.bin", (byte)1);
    if (this.wordImage == null)
      this.wordImage = DrawUtil.loadImage("word");
    if (this.lordImage == null)
      this.lordImage = DrawUtil.loadImage("ui_lord");
    if (this.numberImage == null)
      this.numberImage = DrawUtil.loadImage("number");
    if (this.elseArrowImage == null)
      this.elseArrowImage = DrawUtil.loadImage("else_arrow");
    if (this.cardBackImage == null)
      this.cardBackImage = DrawUtil.loadImage("card_back");
    if (this.multipleImage == null)
      this.multipleImage = DrawUtil.loadImage("multiple");
    if (this.resultNumberImage == null)
      this.resultNumberImage = DrawUtil.loadImage("resultnumber");
    if (this.resultNpcImage == null)
      this.resultNpcImage = DrawUtil.loadImage("result_NPC");
    if (this.resultPlayerImage == null)
      this.resultPlayerImage = DrawUtil.loadImage("result_PLAYER");
    if (this.resultNameImage == null) {
      this.resultNameImage = DrawUtil.loadImage("result_NAME");
    }
    if (this.leftCardNumImage == null)
      this.leftCardNumImage = DrawUtil.loadImage("LeftCardNum");
    if (this.leftCardWordImage == null)
      this.leftCardWordImage = DrawUtil.loadImage("LeftCardWord");
    if (this.dialogSmallImage == null)
      this.dialogSmallImage = DrawUtil.loadImage("Dialog_Small");
    if (this.dialogMidImage == null)
      this.dialogMidImage = DrawUtil.loadImage("Dialog_Mid");
    if (this.dialogBigImage == null)
      this.dialogBigImage = DrawUtil.loadImage("Dialog_Big");
    if (this.scoreNumImage == null)
      this.scoreNumImage = DrawUtil.loadImage("score_num");
    if (this.propNumImage == null)
      this.propNumImage = DrawUtil.loadImage("prop_num");
    if (this.cardRoundImage == null)
      this.cardRoundImage = DrawUtil.loadImage("card_round");
    if (this.storyTextImage == null)
      this.storyTextImage = DrawUtil.loadImage("juqing_zi");
  }

  /**
   * Loads the saved record if there is one and makes sure propFlags exists. It returns true even
   * when no record could be read, in which case the defaults stay.
   */
  public final boolean loadGameData()
  {
    loadRecord();
    if (this.propFlags == null) {
      this.propFlags = new byte[9];
    }
    return true;
  }

  /**
   * Math.abs turns negative device key codes into positive values, so the loop compares only
   * positive codes.
   */
  public final void keyPressed(int keyCode)
  {
    this.pressedKey = Math.abs(keyCode);
  }

  public final void keyReleased(int keyCode)
  {
    this.releasedKey = Math.abs(keyCode);
  }

  /**
   * Moves the hand cursor while game state 5 holds: held key 3 moves left and 4 moves right,
   * wrapping at both ends. With 17 cards, left from 0 goes to 16 and right from 16 goes to 0.
   */
  public final void moveSelection()
  {
    if (this.game.state == 5) {
      switch (this.game.heldKey)
      {
      case 3:
        if (this.game.cursor > 0) {
          this.game.cursor -= 1;
        }
        else {
          this.game.cursor = this.game.piles[0].cardCount - 1;
        }
        break;
      case 4:
        if (this.game.cursor < this.game.piles[0].cardCount - 1) {
          this.game.cursor += 1;
        }
        else this.game.cursor = 0;
        break;
      default:
        break;
      }
    }
  }

  /**
   * Shows the previous frame from the back buffer, offset by the shake, then clears the buffer and
   * draws the next one. Pause mode draws only its prompt; mode 27 draws the logo and counts
   * introFrames; other modes let the current scene draw. An exception while drawing is written
   * into the buffer as text.
   */
  public final void paint(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.drawImage(this.backBuffer, this.shakeX, this.shakeY, 0);
    this.backGraphics.setColor(0);
    this.backGraphics.fillRect(0, 0, 240, 320);
    try
    {
      try
      {
        if (inBackground) return;
        if (Solitaire.mode == 28)
        {
          this.backGraphics.setColor(16777215);
          this.backGraphics.drawString("暂停,按5键继续游戏", 120, 160, 17);
          return;
        }
        if (Solitaire.mode != 27)
        {
          SceneController.paintCurrent(this.backGraphics);
          if (this.showDebugMemory)
          {
            this.backGraphics.setColor(16777215);
            String str1 = new StringBuffer().append("剩余内存:").append(Runtime.getRuntime().freeMemory() / 1000L).append("k").toString();
            String str2 = new StringBuffer().append("当前内存:").append(Runtime.getRuntime().totalMemory() / 1000L).append("k").toString();

            this.backGraphics.drawString(str1, 0, 0, 0);
            this.backGraphics.drawString(str2, 0, 10, 0);
          }
        }
        else
        {
          if (this.logoImage == null) {
            this.logoImage = DrawUtil.loadImage("logo");
          }
          this.backGraphics.drawImage(this.logoImage, 0, 0, 0);

          introFrames += 1;
          if (introFrames == 10) {
            getInstance().loadGameData();
          }
          if (introFrames == 40)
          {
            SceneController.changeScene(27);

            getInstance().setState((byte)15);
            getInstance().introDone = true;
          }
        }
      }
      catch (Exception localException)
      {
        this.backGraphics.drawString(localException.toString(), 0, 10, 0);
      }
    }
    catch (Exception localException)
    {
    } }

  /**
   * Card ids start at 1. After subtracting one, level 2 halves the id so that both copies of a
   * card draw the same face; rank is id / 4 and suit id % 4. For example, id 6 gives 5, rank 1 and
   * suit 1, and at level 2 id 11 gives the same. Ranks up to 12 draw the face, a rank digit from
   * row 0 for suits 0–1 or row 17 for suits 2–3, and a suit icon. Higher ranks pick face frame (id
   * % 2 + 1) × 26, so ids 53 and 54 use columns 26 and 52. Only highlight 1 draws the outline 3
   * pixels around the card.
   */
  public final void drawCard(int cardId, int x, int y, int highlight) {
    if (this.paiShuziImage == null) {
      this.paiShuziImage = DrawUtil.loadImage("paishuzi");
    }
    if (this.huaseImage == null) {
      this.huaseImage = DrawUtil.loadImage("huase");
    }
    if (this.paiMianImage == null) {
      this.paiMianImage = DrawUtil.loadImage("paimian");
    }

    cardId--;
    if (this.game.level == 2)
      cardId /= 2;
    int i = cardId / 4;

    int j = cardId % 4;

    if (highlight == 1) {
      this.backGraphics.drawImage(this.cardRoundImage, x - 3, y - 3, 0);
    }

    if (i < 13)
    {
      DrawUtil.drawRegion(this.backGraphics, this.paiMianImage, x, y, 0, 0, 26, 37);

      if (j < 2) {
        DrawUtil.drawRegion(this.backGraphics, this.paiShuziImage, x + 3, y + 3, i * 8, 
          0, 8, 16);
      } else {
        DrawUtil.drawRegion(this.backGraphics, this.paiShuziImage, x + 3, y + 3, i * 8, 
          17, 8, 16);
      }
      DrawUtil.drawRegion(this.backGraphics, this.huaseImage, x + 3, y + 22, j * 11, 0, 
        11, 12);
    } else {
      int k = cardId % 2 + 1;
      DrawUtil.drawRegion(this.backGraphics, this.paiMianImage, x, y, k * 26, 0, 26, 37);
    }
  }

  /**
   * Draws the round score, the two-digit rate and the player's score. A rate below 10 becomes 0
   * and the rate; otherwise the first two decimal characters are used, so 12 gives 1 and 2.
   */
  public final void drawScore()
  {
    int i = 1;
    if (this.propFlags[6] > 0) {
      i = 10;
    }
    if (scoreDigitPos == null) {
      scoreDigitPos = SpriteManager.loadRect(16, 4);
    }
    DrawUtil.drawNumber(this.backGraphics, this.scoreNumImage, this.game.roundScore * i, 
      scoreDigitPos[0], scoreDigitPos[1] + 4, 11, 0, 0, false);

    if (this.scrollOffsets == null) {
      this.scrollOffsets = new int[2];

      this.scrollOffsets[0] = 0;

      this.scrollOffsets[1] = 11;
    }

    if (rateDigits != null) {
      rateDigits = null;
    }
    rateDigits = new int[2];
    if (this.game.roundRate < 10)
    {
      rateDigits[0] = 0;
      rateDigits[1] = this.game.roundRate;
    } else {
      String str1 = Integer.toString(this.game.roundRate);
      rateDigits[0] = (str1.charAt(0) - '0');
      rateDigits[1] = (str1.charAt(1) - '0');
    }

    if (this.firstFrame) {
      this.scrollOffsets[0] = (rateDigits[0] * 14);
      this.scrollOffsets[1] = (rateDigits[1] * 14);
      this.firstFrame = false;
    } else {
      // Each digit only scrolls forward, 1 pixel per call, wrapping from above 140 to 0. Going
      // from 9 (126) to 2 (28) takes 15 + 28 = 43 calls.
      for (int j = 0; j < 2; j++) {
        if (this.scrollOffsets[j] != rateDigits[j] * 14) {
          this.scrollOffsets[j] += 1;
          if (this.scrollOffsets[j] > 140) {
            this.scrollOffsets[j] = 0;
          }
        }

      }

    }

    if (multiplePos == null) {
      multiplePos = SpriteManager.loadRect(16, 3);
    }
    DrawUtil.drawRegion(this.backGraphics, this.multipleImage, multiplePos[0], 
      multiplePos[1], 0, this.scrollOffsets[0], 13, 14);
    // When the 14-pixel window runs past the bottom of the strip, a second draw at the offset
    // minus the image height fills the part that wraps.
    if (this.scrollOffsets[0] > this.multipleImage.getHeight() - 14) {
      DrawUtil.drawRegion(this.backGraphics, this.multipleImage, multiplePos[0], 
        multiplePos[1], 0, 
        this.scrollOffsets[0] - this.multipleImage.getHeight(), 13, 14);
    }
    DrawUtil.drawRegion(this.backGraphics, this.multipleImage, multiplePos[0] + 9, 
      multiplePos[1], 0, this.scrollOffsets[1], 13, 14);
    if (this.scrollOffsets[1] > this.multipleImage.getHeight() - 14) {
      DrawUtil.drawRegion(this.backGraphics, this.multipleImage, 
        multiplePos[0] + 9, multiplePos[1], 0, 
        this.scrollOffsets[1] - this.multipleImage.getHeight(), 13, 14);
    }

    if (playerScorePos == null) {
      playerScorePos = SpriteManager.loadRect(16, 5);
    }
    DrawUtil.drawNumber(this.backGraphics, this.scoreNumImage, this.game.piles[0].score, 
      playerScorePos[0], playerScorePos[1], 11, 1, 0, false);
  }

  /**
   * Draws the reserve cards at the top from x 145, 28 pixels apart, or 10 at level 2: face up in
   * game states 4 to 7 and as card backs in states 1 to 3. The third card (j = 2) sits at 145 + 56
   * = 201.
   */
  public final void drawReserve()
  {
    int i = 28;
    int j = 0;
    if (this.game.level == 2) i = 10;
    switch (this.game.state)
    {
    case 4:
    case 5:
    case 6:
    case 7:
      for (j = 0; j < this.game.reserve.length; j++) {
        drawCard(this.game.reserve[j], 145 + i * j, 0, 0);
      }
      break;
    case 1:
    case 2:
    case 3:
      for (j = 0; j < this.game.reserve.length; j++) {
        DrawUtil.drawImage(this.backGraphics, this.cardBackImage, 145 + i * j, 0);
      }

      break;
    default:
      break;
    }
  }

  /**
   * Draws a speech bubble at the anchor for seat 1, 2 or 3, shifted by twice tiltOffset; tilt -20
   * moves it 40 pixels left. Texts of up to 9 characters use the middle image and longer ones the
   * big one. A '&' splits the text into a second line one font height plus 2 pixels lower. Texts
   * longer than five characters are cut at the index of their '&', so they need one.
   */
  public final void drawBubble(int seatIdx, String text)
  {
    int i = 0; int j = 0;
    switch (seatIdx)
    {
    case 1:
      i = 119; j = 100;
      break;
    case 2:
      i = 32; j = 100;
      break;
    case 3:
      i = 140; j = 43;
      break;
    default:
      break;
    }

    if (text.length() <= 5)
    {
      // Seat 1 draws through DrawUtil.drawRegion with extra arguments; the other seats draw the
      // image directly.
      if (seatIdx == 1)
        DrawUtil.drawRegion(this.backGraphics, this.dialogMidImage, 0, 0, 
          this.dialogMidImage.getWidth(), 
          this.dialogMidImage.getHeight(), i + 
          this.tiltOffset * 2, j, 0, 4);
      else {
        this.backGraphics.drawImage(this.dialogMidImage, i + 
          this.tiltOffset * 2, j, 0);
      }

      int i4;

      if ((i4 = text.indexOf("&")) < 0)
      {
        DrawUtil.drawText(this.backGraphics, text, i + 10 + 
          this.tiltOffset * 2, j + 5, 
          16774852, 0, 0);
      }
      else
      {
        DrawUtil.drawText(this.backGraphics, text.substring(0, i4), i + 10 + 
          this.tiltOffset * 2, j + 5, 
          16774852, 0, 0);

        DrawUtil.drawText(this.backGraphics, 
          text.substring(i4 + 1, text.length()), i + 
          13 + this.tiltOffset * 2, j + 
          Font.getDefaultFont().getHeight() + 2, 
          16774852, 0, 0);
      }
    }
    else if ((text.length() > 5) && (text.length() <= 9))
    {
      if (seatIdx == 1)
        DrawUtil.drawRegion(this.backGraphics, this.dialogMidImage, 0, 0, 
          this.dialogMidImage.getWidth(), 
          this.dialogMidImage.getHeight(), i + 
          this.tiltOffset * 2, j, 0, 4);
      else {
        this.backGraphics.drawImage(this.dialogMidImage, i + 
          this.tiltOffset * 2, j, 0);
      }

      int i4 = text.indexOf("&");
      DrawUtil.drawText(this.backGraphics, text.substring(0, i4), i + 13 + 
        this.tiltOffset * 2, j + 5, 16774852, 0, 0);

      DrawUtil.drawText(this.backGraphics, 
        text.substring(i4 + 1, text.length()), i + 20 + 
        this.tiltOffset * 2, j + 
        Font.getDefaultFont().getHeight() + 2, 16774852, 0, 0);
    } else if (text.length() > 9) {
      if (seatIdx == 1)
        DrawUtil.drawRegion(this.backGraphics, this.dialogBigImage, 0, 0, 
          this.dialogBigImage.getWidth(), 
          this.dialogBigImage.getHeight(), i + 
          this.tiltOffset * 2, j, 0, 4);
      else {
        this.backGraphics.drawImage(this.dialogBigImage, i + 
          this.tiltOffset * 2, j, 0);
      }

      int i4 = text.indexOf("&");
      DrawUtil.drawText(this.backGraphics, text.substring(0, i4), i + 
        this.tiltOffset * 2 + 13, j + 5, 16774852, 0, 0);

      DrawUtil.drawText(this.backGraphics, 
        text.substring(i4 + 1, text.length()), i + 
        this.tiltOffset * 2 + 20, j + 
        Font.getDefaultFont().getHeight() + 2, 16774852, 0, 0);
    }
  }

  /**
   * Draws an opponent's remaining-card count at its seat position, with the label image 14 pixels
   * to the right and 2 pixels higher.
   */
  private void drawLeftCards(int seatIdx, int count)
  {
    int i = 0; int j = 0;
    switch (seatIdx)
    {
    case 1:
      i = 209; j = 179;
      break;
    case 2:
      i = 15; j = 179;
      break;
    case 3:
      i = 116; j = 147;
      break;
    default:
      break;
    }

    DrawUtil.drawNumber(this.backGraphics, this.leftCardNumImage, count, i, j, 7, 0, 
      0, false);

    DrawUtil.drawImageAnchored(this.backGraphics, this.leftCardWordImage, i + 14, j - 2, 
      0);
  }

  /**
   * Draws the lord mark at the lord's seat; seat 0 sits at a fixed spot, while the other seats
   * follow tiltOffset.
   */
  public final void drawRoleMark()
  {
    switch (this.game.lordSeat)
    {
    case 0:
      DrawUtil.drawImageAnchored(this.backGraphics, this.lordImage, 120, 306, 3);
      break;
    case 1:
      DrawUtil.drawImageAnchored(this.backGraphics, this.lordImage, 217 + 
        this.tiltOffset * 2, 102, 3);

      break;
    case 2:
      DrawUtil.drawImageAnchored(this.backGraphics, this.lordImage, 23 + 
        this.tiltOffset * 2, 102, 3);

      break;
    case 3:
      DrawUtil.drawImageAnchored(this.backGraphics, this.lordImage, 155 + 
        this.tiltOffset * 2, 84, 3);
      break;
    default:
      break;
    }
  }

  /**
   * Lays out the last played cards 10 pixels apart in a span 14 + 10 per card wide. (240 - i) >> 1
   * centres it for sources 0 and 3; 4 cards give a width of 54 and x 93. Source 1 ends at 180, and
   * source 2 starts at 60.
   */
  public final void drawLastPlayed()
  {
    if ((this.game.lastSource == -1) || (this.game.lastPlayed == null))
      return;
    int i = 14 + this.game.lastPlayed.length * 10;
    int k = 0; int j = 0;
    switch (this.game.lastSource)
    {
    case 0:
      k = 240 - i >> 1; j = 171; break;
    case 1:
      k = 180 - i; j = 171; break;
    case 2:
      k = 60; j = 171; break;
    case 3:
      k = 240 - i >> 1; j = 171; break;
    default:
      break;
    }

    for (int m = 0; m < this.game.lastPlayed.length; m++)
      drawCard(this.game.lastPlayed[m], k + m * 10, j - 2, 2);
  }

  /**
   * During dealing (state 1) the counters show dealtCount, so they rise card by card; after that
   * they show cardCount. Seat 3 appears only at level 2.
   */
  public final void drawCardCounts() {
    int i3 = 0;
    int i;
    int j;
    if (this.game.state == 1)
    {
      i = this.game.piles[1].dealtCount;
      j = this.game.piles[2].dealtCount;

      i3 = this.game.level == 2 ? this.game.piles[3].dealtCount : 0;
    } else {
      i = this.game.piles[1].cardCount;
      j = this.game.piles[2].cardCount;

      i3 = this.game.level == 2 ? this.game.piles[3].cardCount : 0;
    }

    drawLeftCards(1, i);
    drawLeftCards(2, j);

    if (this.game.level == 2)
      drawLeftCards(3, i3);
  }

  /**
   * Lays out the human hand, 11 pixels per card, with selected cards raised 5 pixels. Up to 18
   * cards form one centred row, starting at (240 - (n × 11 + 15)) >> 1, so 17 cards start at x 19.
   * With more cards, the first 18 fill the bottom row from x 14, and the rest form a second row 20
   * pixels higher, ending at x 227; 20 cards put cards 18 and 19 at x 190 and 201. The cursor
   * arrow appears 17 pixels above its card only on the player's active turn.
   */
  public final void drawHand()
  {
    int k = 0;
    int i;
    if (this.game.state == 1)
    {
      i = this.game.piles[0].dealtCount;
    }
    else
    {
      i = this.game.piles[0].cardCount;
    }

    int j;
    int m;
    if (i > 18)
    {
      j = 0;
      k = (i - 18) * 11 + 15;

      for (m = 18; m < i; m++)
      {
        j = 0;
        if ((this.game.selected != null) && (this.game.selected[m]))
        {
          drawCard(this.game.piles[0].cards[m], 227 - k + (m - 18) * 11, 233, 1);
        }
        else
        {
          drawCard(this.game.piles[0].cards[m], 227 - k + (m - 18) * 11, 238, 0);
        }

      }

      for (m = 0; m < 18; m++) {
        if ((this.game.selected != null) && (this.game.selected[m]))
          drawCard(this.game.piles[0].cards[m], 14 + m * 11, 253, 1);
        else
          drawCard(this.game.piles[0].cards[m], 14 + m * 11, 258, 0);
      }
      j = 0;
      if ((this.game.selected != null) && 
        (this.game.selected[this.game.cursor]))
        j = -5;
      if ((!this.game.animating) && (this.game.currentPile == 0) && 
        (this.game.state == 5) && (!this.game.lockedInput))
      {
        if (this.game.cursor > 17)
        {
          DrawUtil.drawImage(this.backGraphics, this.elseArrowImage, 227 - k + 
            (this.game.cursor - 18) * 11 - 3, 
            j + 258 - 20 - 17);
        }
        else
        {
          DrawUtil.drawImage(this.backGraphics, this.elseArrowImage, 14 + this.game.cursor * 11 - 3, 
            j + 258 - 17);
        }
      }
    }
    else
    {
      k = i * 11 + 15;
      for (j = 0; j < i; j++)
      {
        m = 0;
        if ((this.game.selected != null) && (this.game.selected[j]))
        {
          drawCard(this.game.piles[0].cards[j], (240 - k >> 1) + j * 11, 253, 1);
        }
        else
        {
          drawCard(this.game.piles[0].cards[j], (240 - k >> 1) + j * 11, 258, 0);
        }

      }

      m = 0;
      if ((this.game.selected != null) && (this.game.selected[this.game.cursor]))
        m = -5;
      if ((!this.game.animating) && (this.game.currentPile == 0) && (this.game.state == 5) && (!this.game.lockedInput))
      {
        DrawUtil.drawImage(this.backGraphics, this.elseArrowImage, (240 - k >> 1) + this.game.cursor * 11 - 3, 
          m + 258 - 17);
      }
    }
  }

  /**
   * Reads /dialog/<id>.txt byte by byte and splits it at byte 10. Each line is decoded as UTF-8
   * only when complete, so multi-byte characters are never cut, and trim removes trailing carriage
   * returns. The text after the last newline is also added as a line. Each line becomes a row of
   * dialogLines through splitText, and both indices go back to 0. Errors are printed; a failure
   * before the new array is built leaves the previous dialog in place.
   */
  public final void loadDialog(int id)
  {
    ByteArrayOutputStream localByteArrayOutputStream;
    (localByteArrayOutputStream = new ByteArrayOutputStream()).reset();
    Vector localVector = new Vector();
    try
    {
      DataInputStream localDataInputStream = 
        new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/dialog/").append(id).append(".txt").toString()));

      int i = 0;
      while ((i = localDataInputStream.read()) != -1) {
        if (i == 10) {
          localVector.addElement(new String(localByteArrayOutputStream.toByteArray(), "UTF-8").trim());

          localByteArrayOutputStream.reset(); } else {
          localByteArrayOutputStream.write(i);
        }
      }

      localVector.addElement(new String(localByteArrayOutputStream.toByteArray(), "UTF-8").trim());

      localDataInputStream.close();

      localByteArrayOutputStream.close();

      if (this.dialogLines != null) {
        for (i = 0; i < this.dialogLines.length; i++) {
          this.dialogLines[i] = null;
        }
        this.dialogLines = null;
      }

      this.dialogLines = new String[localVector.size()][5];
      for (i = 0; i < this.dialogLines.length; i++)
      {
        this.dialogLines[i] = splitText((String)localVector.elementAt(i));
      }

      this.dialogLineIndex = 0;
      this.dialogPageIndex = 0;

      localVector.removeAllElements(); } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Takes bracketed segments, reading each from its second character up to the next ']'. Segments
   * before the last go out as they are. The last one, whose ']' must end the text, is split at
   * each '&', and those pieces are cut into chunks of 30 characters. "[A][B&C]" gives A, B, C, and
   * a 65-character piece gives 30, 30 and 5.
   */
  private String[] splitText(String text) {
    Vector localVector1 = new Vector();
    Vector localVector2 = new Vector();
    int i = 0;
    do {
      i = text.indexOf("]");
      String str = text.substring(1, i);
      if (i == text.length() - 1) {
        while (str.indexOf("&") != -1) {
          localVector1.addElement(str.substring(0, str.indexOf("&")));
          str = str.substring(str.indexOf("&") + 1);
        }
        localVector1.addElement(str);

        for (int j = 0; j < localVector1.size(); j++) {
          str = (String)localVector1.elementAt(j);
          while (str.length() > 30) {
            localVector2.addElement(str.substring(0, 30));
            str = str.substring(30);
          }
          localVector2.addElement(str);
        }
        String[] arrayOfString = new String[localVector2.size()];
        for (int j = 0; j < arrayOfString.length; j++) {
          arrayOfString[j] = ((String)localVector2.elementAt(j));
        }
        localVector1.removeAllElements();
        localVector2.removeAllElements();
        return arrayOfString; } localVector2.addElement(str);
      text = text.substring(i + 1);
    }
    while (text != null);

    return null;
  }

  /**
   * Writes 17 ints (base score, nine prop counts, story level, difficulty, four stats, story
   * save), then a boolean and a short, 71 bytes, to store "gcddz". The first save adds the record,
   * which is record 1 in a new store; later saves overwrite record 1. loadRecord must read in
   * exactly this order.
   */
  public final void saveRecord()
  {
    try
    {
      RecordStore localRecordStore;
      ByteArrayOutputStream localByteArrayOutputStream;
      DataOutputStream localDataOutputStream;
      byte[] arrayOfByte;
      localRecordStore = RecordStore.openRecordStore("gcddz", true);
      localDataOutputStream = new 
        DataOutputStream(
        localByteArrayOutputStream = new ByteArrayOutputStream());
      localDataOutputStream.writeInt(this.baseScore);
      for (int i = 0; i < 9; i++) {
        localDataOutputStream.writeInt(this.propCounts[i]);
      }

      localDataOutputStream.writeInt(this.storyLevel);
      localDataOutputStream.writeInt(this.difficulty);
      localDataOutputStream.writeInt(this.statWins);
      localDataOutputStream.writeInt(this.statLosses);
      localDataOutputStream.writeInt(this.statDraws);
      localDataOutputStream.writeInt(this.statRuns);
      localDataOutputStream.writeInt(this.storySaved);
      localDataOutputStream.writeBoolean(this.sawTutorial);
      localDataOutputStream.writeShort(savedShort);
      arrayOfByte = localByteArrayOutputStream.toByteArray();

      if (localRecordStore.getNumRecords() == 0)
      {
        localRecordStore.addRecord(arrayOfByte, 0, arrayOfByte.length);
      }
      else {
        localRecordStore.setRecord(1, arrayOfByte, 0, arrayOfByte.length);
      }

      localDataOutputStream.close();

      localByteArrayOutputStream.close();
      localRecordStore.closeRecordStore(); } catch (Exception localException) {
      localException.printStackTrace();
    }
  }

  /**
   * Reads record 1 in the order saveRecord writes it. It returns false for an empty store, which
   * is newly created on first run, or when any read fails; fields read before a failure keep their
   * new values.
   */
  public final boolean loadRecord()
  {
    try
    {
      RecordStore localRecordStore;
      if ((localRecordStore = RecordStore.openRecordStore("gcddz", 
        true)).getNumRecords() == 0) {
        localRecordStore.closeRecordStore();
        return false;
      }
      ByteArrayInputStream localByteArrayInputStream = 
        new ByteArrayInputStream(localRecordStore.getRecord(1));
      DataInputStream localDataInputStream = 
        new DataInputStream(localByteArrayInputStream);

      this.baseScore = localDataInputStream.readInt();
      for (int i = 0; i < 9; i++) {
        this.propCounts[i] = localDataInputStream.readInt();
      }

      this.storyLevel = localDataInputStream.readInt();
      this.difficulty = localDataInputStream.readInt();
      this.statWins = localDataInputStream.readInt();
      this.statLosses = localDataInputStream.readInt();
      this.statDraws = localDataInputStream.readInt();
      this.statRuns = localDataInputStream.readInt();
      this.storySaved = localDataInputStream.readInt();
      this.sawTutorial = localDataInputStream.readBoolean();
      savedShort = localDataInputStream.readShort();

      localDataInputStream.close();
      localByteArrayInputStream.close();
      localRecordStore.closeRecordStore();

      return true; } catch (Exception localException) {
    }
    return false;
  }

  /**
   * Resets the background flag and the logo frame count and fills the static help, loading-tip and
   * credit text.
   */
  static
  {
    String[] storyLines = { 
      "雪儿,年龄保密.护士,体贴,温柔.", 
      "凌丽,年龄保密.成功女性,高傲,冷艳.", 
      "方茜, 22岁.成熟,做事井井有条.", 
      "婉茹,19岁.乖巧可爱,听主人话.", 
      "小诺,15岁.活泼开朗,喜欢玩闹.", 
      "雅涵,今年21岁.天使脸蛋,魔鬼身材.", 
      "系统随机挑选三位美女进行斗地主." };

    Font.getFont(0, 0, 8);

    String[] dataNames = { "3_1", "5_1", "4_1", "2_1", "1_1", "6_1" };

    // Control instructions and rules, including the hand types allowed in three-player and
    // four-player games.
    scrollLines = new String[] { "按键操作:", 
      "菜单中方向键:移动选项,中间方向键:确定,左软键确定,右软键返回.", 
      "游戏操作:", 
      "4和6键移动光标,2键选牌,5键出牌,左软键调出菜单,右软键不出,0键提示出牌", 
      "游戏中发牌时按5键快速发牌", 
      "特殊道具:游戏中有三种效果强大价格昂贵的高级道具", 
      "每种道具每局只能使用一次", 
      "道具核弹威力无比,但是却不会使倍分增加", 
      "继续游戏只保存剧情模式的存档", 
      "剧情模式可通过模式选择菜单继续游戏进行读档", 
      "在三人模式中,火箭或四张牌以上组成的炸弹就算倍分", 
      "在四人模式中,火箭或六张牌以上组成的炸弹才算倍分", 
      "三人模式可用牌型", "单只:一张牌", 
      "对子:两张点数一样的牌", 
      "三连对:三对点数连续的对子", 
      "三只:三张点数一样的牌", 
      "三带一:三只带一个单只", 
      "三带二:三只带一个对子", 
      "双连三:两个点数连续的三只或者三带一、三带二", 
      "炸弹:四张同点的牌", "顺子:5张以上点数连续的牌", 
      "火箭:大鬼加小鬼", "四人模式可用牌型", 
      "单只:一张牌", "对子:两张点数一样的牌", 
      "三连对:三对点数连续的对子", 
      "三只:三张点数一样的牌", 
      "三带二:三只带一个对子", 
      "双连三:两个点数连续的三只或者三带二", 
      "炸弹:四张以上同点的牌", "顺子:5张以上点数连续的牌", 
      "火箭:两只大鬼加两只小鬼" };

    // Short tips, one of which SceneController.updateTip can show while loading.
    loadingTips = new String[] { "游戏中发牌时按5键快速发牌", 
      "每种道具每局只能使用一次", 
      "道具核弹威力无比,但是却不会使倍分增加", 
      "继续游戏只保存剧情模式的存档", 
      "道具可在积分商城购买", "正确使用道具甚至可以反败为胜", 
      "积分为负时可通过清除存档清空", 
      "当您不出没反应时,请检查当前是否是您的回合", 
      "加载时间较长，请耐心等待" };

    creditLines = new String[] { "星光－中国地区发行商", "010－00000000", 
      "www.publisher.example", "support@publisher.example" };

    int[][] conditionTable = { { 1 }, { 1, 2 }, { 2, 3 }, { 3, 4 }, 
      { 4 }, { 4, 5 }, { 5, 6 }, { 6 } };

    int[][] rangeTable = { { -1, -1 }, { 0, 19 }, { 20, 40 }, 
      { 41, 56 }, { -1, -1 }, { 57, 74 }, { 75, 91 }, { -1, -1 } };

    int[][] colorDeltas = { { -1, -1, -1, -1 }, { 0, -54, -137, -54 }, 
      { -137, -54, 0, -93 }, { 0, -93, -137, -93 }, { -1, -1, -1, -1 }, 
      { -137, -93, 0, 0 }, { 0, 0, -137, 0 }, { -1, -1, -1, -1 }, 
      { -1, -1, -1, -1 } };

    inBackground = false;

    int[] indexTable = { 0, 1, 2, 3, 4, 5, 6, 7, 8 };

    introFrames = 0;
  }
}
