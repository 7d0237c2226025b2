/*
 * Runs one client's view of a four-seat property board game of 40 squares, with star upgrades,
 * loans, transport and service squares, a horse-betting jackpot, four stock sectors and hospital
 * stays. Clicks in handleClick open local dialogs through the state field and send packets of kind
 * 26 built by PacketFactory; board values change only when a packet comes back through endRound,
 * which reads it into the shared packetArgs and packetInts buffers, validates it and applies it to
 * the per-seat and per-square arrays, so clients receiving the same packets make the same changes.
 * ownSeat is the seat whose turn it is and currentPlayer the seat this client plays; onLand
 * answers a landing only when they match, and SeatHandler objects answer for empty seats on the
 * one client that hosts them. endTurnSafely passes the turn past seats in hospital and can
 * broadcast a full state sync, and paint draws everything into the room's off-screen image before
 * copying it to the screen.
 */
package client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.ArchiveLoader;
import app.Assets;
import app.GameConfig;
import app.GameUtils;
import app.PacketFactory;

final class BBossPanel extends AbstractGamePanel
{

  /**
   * Local dialog mode: 0 main menu, 1 waiting for the echo of a roll, buy, bet or fate choice, 2
   * buy prompt, 3 sell/loan list, 4 sell request sent, 5 horse bet prompt, 6 stock trade, 7
   * transfer, 8 steal, 9 burn money. paint and handleClick both branch on it, so a new mode needs
   * both a drawing method and a click branch.
   */
  private byte state;
  /**
   * Gate for every click except those in the options pop-up; it is cleared whenever a packet is
   * sent and set again by updateButtons or by the echo of the packet this client sent.
   */
  private boolean canAct;

  /**
   * Set when a type 11 packet names the seat this client joined as; until the type 12 sync
   * arrives, endRound still reads every packet, so the stream stays aligned, but drops all others
   * without changing state.
   */
  private boolean waitingPacket = false;
  /**
   * Makes the next endTurnSafely run on this client's own turn broadcast the whole game state as a
   * type 12 packet; it is cleared once that packet is sent.
   */
  private boolean pendingTurnEnd = false;

  /**
   * Byte arguments of the packet being built or the one just read. Outgoing and incoming packets
   * share this buffer, so a reply must be built only after the incoming values have been used. 300
   * bytes covers the 216 of a state sync.
   */
  short packetArgCount;
  byte[] packetArgs = new byte[300];

  /**
   * Integer arguments, shared the same way; a sync needs 29 of the 80 slots and a transfer needs
   * two plus one per square handed over.
   */
  short packetIntCount;
  int[] packetInts = new int[80];

  /**
   * First property each seat bought, or -1; that square becomes its home, which cannot be sold and
   * raises that square's star cap by one in getRentMultiplier.
   */
  private byte[] firstOwned = new byte[4];
  /**
   * Square index, 0 to 39, where each seat's token stands.
   */
  byte[] tokenPos = new byte[4];
  /**
   * Hospital turns left per seat: -1 means free, and any value from 0 up means the seat is in
   * hospital, its squares earn no rent and endTurnSafely skips it while counting down.
   */
  private byte[] jailTurns = new byte[4];
  /**
   * Cash per seat. It may go negative, which blocks rolling while sellable assets remain and marks
   * the seat bankrupt when it rolls.
   */
  int[] playerMoney = new int[4];
  /**
   * Shares held, indexed by seat and then by sector (0 Bank, 1 Comm, 2 Prop, 3 Trans, in
   * sectorNames order).
   */
  private int[][] stockHoldings = new int[4][4];
  /**
   * Laps completed, counted each time a token steps onto square 0; onLand passes every landing
   * while it is 0, so nothing is bought or paid before the first lap ends.
   */
  short[] playerLaps = new short[4];
  /**
   * 1 once the seat has rolled with negative cash; three bankrupt seats decide the winner.
   */
  private byte[] bankrupt = new byte[4];
  /**
   * Seat that has won, or -1 while play goes on; set in endRound before a roll is animated and
   * drawn by paint.
   */
  private byte winner = -1;
  /**
   * Horse jackpot: it grows by every lost bet and is paid out whole when a bet returns 0.
   */
  private int jackpot = 0;

  /**
   * Kind of each square, which drives onLand, getRent and the drawing: 0 buildable property, 1
   * fate card, 2 transport, 3 horse betting, 4 service, 5 start, 6 tax office, 7 stock market
   * event, 8 hospital.
   */
  byte[] squareType = { 5, 0, 0, 3, 0, 2, 0, 0, 1, 0,
      6, 0, 0, 4, 0, 2, 0, 0, 1, 0,
      7, 0, 0, 3, 0, 2, 0, 0, 1, 0,
      8, 0, 0, 4, 0, 2, 0, 0, 1, 0 };

  /**
   * Owner seat per square, -1 when unowned; isValidPacket keeps synced values in -1 to 3 because
   * they index seatColors and playerMoney.
   */
  byte[] squareOwner = new byte[40];
  /**
   * True for each seat's home square.
   */
  boolean[] squareHome = new boolean[40];
  /**
   * Stars on a property, 0 to 5; the rent taken is squarePrices[square][level + 3].
   */
  byte[] squareLevel = new byte[40];
  // bit mask of the seats whose token stands on the square
  private byte[] squareMortgaged = new byte[40];
  /**
   * Loan marker per square: -1 when free, 1 once a loan is taken; any value from 0 up stops rent
   * and is subtracted in getAssetValue.
   */
  private byte[] squareLoanTaken = new byte[40];

  /**
   * Display names indexed by square and then by langIndex (0 English, 1 Chinese).
   */
  private static String[][] squareNames = {
      { "Start", "開始" },
      { "Taikoo", "太古" },
      { "North Point", "北角" },
      { "Happy Valley", "跑馬地" },
      { "Wanchai", "灣仔" },
      { "Tram", "電車" },
      { "Aberdeen", "香港仔" },
      { "Stanley Bay", "赤柱" },
      { "Fate", "命運" },
      { "Peak", "山頂" },
      { "IRD", "稅務局" },
      { "Tsimshishu", "尖沙咀" },
      { "Yaumatei", "油痳地" },
      { "Phone", "電話" },
      { "Mongkok", "旺角" },
      { "MTR", "地鐵" },
      { "Hunghom", "紅磡" },
      { "Diamond Hill", "鑽石山" },
      { "Fate", "命運" },
      { "Kwun Tong", "觀塘" },
      { "Stock Exchange", "交易所" },
      { "Tsuen Wan", "荃灣" },
      { "Sai Kung", "西貢" },
      { "Shatin", "沙田" },
      { "Tai Po", "大埔" },
      { "LRT", "輕鐵" },
      { "Tuen Mun", "屯門" },
      { "Yuen Long", "元朗" },
      { "Fate", "命運" },
      { "Tin Shui Wai", "天水圍" },
      { "Hospital", "醫院" },
      { "Crooked Island", "吉澳" },
      { "Grass Island", "塔門" },
      { "Internet", "互聯網" },
      { "Peng Chau", "坪洲" },
      { "Airport", "機場" },
      { "Cheung Chau", "長洲" },
      { "Lama Island", "南丫島" },
      { "Fate", "命運" },
      { "Lantau Island", "大嶼山" }
  };
  // per square: land price, build cost, loan value, then rent levels
  static final short[][] squarePrices = { { 0, 0, 0, 0, 0, 0, 0, 0 },
      { 50, 50, 25, 3, 10, 40, 100, 180, 300 }, { 100, 50, 50, 8, 30, 120, 250, 400, 550 },
      { 0, 0, 0, 0, 0, 0, 0, 0 },
      { 180, 100, 90, 18, 80, 230, 360, 550,
          700 },
      {
          200, 0, 100, 0, 50, 100, 200, 400 },
      { 260, 150, 130, 30, 140, 350, 520, 700, 900 }, { 340, 150, 170, 40, 200, 460, 680, 900, 1170 },
      { 0, 0, 0, 0, 0, 0, 0, 0 }, { 420, 200, 210, 60, 300, 700, 1000, 1300, 1700 },
      { 0, 0, 0, 0, 0, 0, 0, 0 }, { 50, 50, 25, 4, 15, 50, 120, 200, 400 }, { 120, 50, 60, 10, 45, 150, 300, 450, 600 },
      { 400, 0, 200, 5, 50, 0, 0, 0 }, { 200,
          100, 100, 20, 90, 250, 380, 580, 750 },
      {
          200, 0, 100, 0, 50, 100, 200, 400 },
      { 280, 150, 140, 33, 150, 380, 550, 750, 1000 }, { 360, 150, 180, 45, 230, 500, 700, 960, 1200 },
      { 0, 0, 0, 0, 0, 0, 0, 0 }, { 440, 200, 220, 70, 400, 850, 1200,
          1600, 2000 },
      {
          0, 0, 0, 0, 0, 0, 0, 0 },
      { 60, 50, 30, 5, 20, 60, 140, 220, 450 }, { 140, 100, 70, 13, 60, 180, 300, 500, 660 },
      { 0, 0, 0, 0, 0, 0, 0, 0 },
      { 220, 100, 110, 25, 100, 280, 400, 600,
          780 },
      {
          200, 0, 100, 0, 50, 100, 200, 400 },
      { 300, 150, 150, 35, 160, 400, 580, 800, 1100 }, { 380, 200, 190, 48, 250, 560, 800, 1000, 1300 },
      { 0, 0, 0, 0, 0, 0, 0, 0 },
      { 500, 200, 250, 100, 600, 1200, 1600, 2000,
          2500 },
      {
          0, 0, 0, 0, 0, 0, 0, 0 },
      { 80, 50, 40, 6, 25, 90, 200, 350, 500 },
      { 160, 100, 80, 15, 75, 200, 350, 520, 680 },
      { 400, 0, 200, 5, 50, 0, 0, 0 },
      { 240, 100, 120, 27, 120, 300, 450, 660,
          850 },
      {
          200, 0, 100, 0, 50, 100, 200, 400 },
      { 320, 150, 160, 38, 180, 430, 640, 880, 1150 },
      { 400, 200, 200, 50, 280, 600, 900, 1150,
          1500 },
      { 0, 0, 0, 0, 0, 0, 0, 0 },
      { 480, 200,
          240, 85, 500, 900, 1400, 1800, 2200 } };

  /**
   * Square whose price card drawOwnerBox shows during a buy prompt; -1 hides it.
   */
  private byte buyTarget = -1;
  /**
   * Top-left corner shared by the price card, fate card, bet prompt and options pop-up.
   */
  private int dialogX = 63, dialogY = 100;
  /**
   * Counts extra turns earned by doubles; advanceTurn resets it when the turn moves on.
   */
  private byte turnCounter = 0;
  /**
   * Fate card shown to this client: -1 none, 0 birthday, 1 move to fateTarget, 2 hospital; 3 never
   * stays here because onLand turns it into a stock event at once.
   */
  private byte fateType = -1;
  /**
   * Destination square of a move card, read by drawFateCard and sent along with the card.
   */
  private byte fateTarget;

  /**
   * Share price per sector; each starts at 10, and adjustStockPrice resets a sector to 10 and
   * wipes its holdings once its price falls to 0 or below.
   */
  private int[] stockPrices = { 10, 10, 10, 10 };

  /**
   * 0 while the options pop-up is closed, 1 while it is open and takes every click.
   */
  private byte optionsState = 0;
  /**
   * False while the turn seat has negative cash yet still owns sellable squares or shares, so
   * money must be raised before rolling; set by refreshOwned.
   */
  private boolean canRoll = true;

  /**
   * Cell bounds per square, filled by initSquareRects and used both for drawing and for hit tests.
   */
  private Rectangle[] squareRects = new Rectangle[40];


  private Image playerIcons;
  private Image diceImages;
  private Image homeIcon;
  private Image lockIcon;
  private Image starIcon;
  private Image goIcon;
  private Image fateIcon;
  private Image horseIcon;
  private Image irdIcon;
  private Image hospitalIcon;

  private Image tramIcon;
  private Image mtrIcon;
  private Image lrtIcon;
  private Image airportIcon;
  /**
   * Optional picture per square; entries that fail to load stay null and paint skips them.
   */
  private Image[] squareImages = new Image[40];

  private Image bankruptIcon;

  private Image buttonUpIcon, buttonDownIcon;
  private Image upArrowIcon, downArrowIcon;
  /**
   * Faces of the last roll, counted from 0, so a roll moves diceValues[0] + diceValues[1] + 2
   * steps.
   */
  private byte[] diceValues = new byte[2];

  private JTextArea logArea;
  private JScrollPane logScroll;

  private BufferedImage scrollBuffer;

  private boolean animating = false;

  /**
   * Language picked in the options pop-up; clicking a language box applies it at once, and OK
   * copies it to langIndex again.
   */
  private byte languageChoice;

  /**
   * Number of rows in the sell/loan list, one per owned property, transport or service square.
   */
  byte ownedCount = 0;
  /**
   * Index of the first list row shown; it moves in steps of 10, the number of rows the dialog
   * shows.
   */
  private byte scrollOffset = 0;

  /**
   * Parallel arrays for the sell/loan list: the square, then the planned sold flag, loan flag and
   * star count that sendSellRequests compares with the board.
   */
  byte[] listSquares = new byte[40];
  boolean[] listSold = new boolean[40];
  boolean[] listLoaned = new boolean[40];
  byte[] listLevels = new byte[40];
  /**
   * Net cash each row's planned changes would bring, kept in step with the toggles in handleClick;
   * calcDividend sums it.
   */
  private int[] listProfit = new int[40];
  /**
   * Whether the sell/loan dialog's OK and Quit buttons work; set by calcDividend and loadSellList.
   */
  private boolean canSellOk = false,
      canQuitSell = false;

  /**
   * Planned share change per sector: positive to buy, negative to sell.
   */
  private int[] tradeDeltas = new int[4];
  /**
   * Shares added or removed per click in the trade dialog: 1, 10 or 100.
   */
  private int tradeStep = 1;
  /**
   * Cash cost of the planned trade; negative when sales outweigh purchases.
   */
  private int tradeTotal = 0;
  /**
   * True while any planned share change is non-zero, which enables the trade OK button.
   */
  private boolean tradeReady = false;
  /**
   * Enables OK in the transfer and steal dialogs; updateCanPayAll sets it.
   */
  private boolean confirmReady = false;

  /**
   * Other seat picked in the transfer, steal or burn dialog.
   */
  private byte selectedSeat;
  /**
   * Cash amount to transfer or steal, changed by amountStep on each arrow click.
   */
  private int amountEntered = 0;
  private int amountStep = 1;

  /**
   * Squares offered in the transfer dialog: this client's owned squares other than its home, each
   * with a tick box.
   */
  private byte offerCount = 0;
  private boolean[] offerChecked = new boolean[30];
  private byte[] offerSquares = new byte[30];

  /**
   * Allows one steal per turn; cleared by a steal attempt and set again by endTurnSafely.
   */
  private boolean canSteal = true;

  /**
   * Burn amounts: [0] taken from this client's seat, [1] from the selected seat.
   */
  private int[] dealAmounts = new int[2];

  /**
   * Slider tick, 0 to 10, in the burn dialog; each tick is a tenth of cash.
   */
  private byte sliderValue = 0;
  private int sliderX = 70,
      sliderY = 200;
  private int sliderStep = 22;
  /**
   * Pentagon marker reused on every paint; its five points are overwritten rather than added
   * again.
   */
  private Polygon sliderMarker = new Polygon();
  /**
   * SeatHandler per seat with no player, created only on the client that hosts empty seats
   * (isStarted) and null elsewhere; endRound, applyCard, endTurnSafely and onSeatChanged call its
   * chooseAction or adjustTricks when that seat must act.
   */
  private SeatHandler[] pendingOffers = new SeatHandler[4];

  /**
   * Fate card text by card, language and line; the two parts of card 1 go around the target
   * square's name.
   */
  private static final String[][][] fateTexts = { { { "This is your brithday, ",
      "everybody give your $100 as gift."
  }, { "這是你的生日, 每人給你$100作禮物." }
  }, { { "Go directly to ",
      "don't pass GO!"
  }, { "前往", "不得經過起步點!" }
  }, { { "Getting sick, ",
      "stay in hospital for 3 turns, ",
      "and recieve $300 for insurance."
  }, { "生病了,留院三個回合,得$300保險金." }
  }
  };

  /**
   * Word gap used when building log lines: a space in English, nothing in Chinese.
   */
  private static final String[] spacers = { " ", "" };
  private static final String[] assetValueLabels = { "Asset Value", "資產值" };
  private static final String[] fateTitles = { "FATE", "命運" };
  private static final String[] burnLabels = { "Burn Money", "燒銀紙" };
  private static final String[] okLabels = { "OK", "確定" };
  private static final String[] quitLabels = { "Quit", "離開" };
  private static final String[] clearLabels = { "Clear", "清除" };
  private static final String[] dropLabels = { "drop", "\u8dba" };
  private static final String[] myMoneyLabels = { "My Money", "我的錢" };
  private static final String[] propertyLabels = { "Property", "物業" };
  private static final String[] sellLabels = { "Sell", "售價" };
  private static final String[] moneySuffix = { "'s Money", "的錢" };
  private static final String[] buildLabels = { "Build", "建築費" };
  private static final String[] woLabels = { "W/O", "報銷" };
  private static final String[] rollLabels = { "Roll Dice!", "擲骰仔!" };
  private static final String[] raiseLabels = { "raise", "升" };
  private static final String[] landPriceLabels = { "Land Price", "地價" };
  private static final String[] builtCostLabels = { "Built Cost", "建築費" };
  private static final String[] rentLabels = { "Rent", "租金" };
  private static final String[] landOnlyLabels = { "Land Only", "地皮" };
  private static final String[][] levelNames = {
      { "No", "無" },
      { "One", "一" },
      { "Two", "二" },
      { "Three", "三" },
      { "Four", "四" },
      { "Five", "五" }
  };
  private static final String[] stealLabels = { "Steal", "偷竊" };
  private static final String[] starLabels = { "Star", "星" };
  private static final String[] loanLabels = { "Loan", "抵押" };
  private static final String[] buyQuestions = { "Buy this property?", "買下此物業?" };
  private static final String[] buyLabels = { "Buy", "買呀" };
  private static final String[] noBuyLabels = { "No Buy", "唔買" };
  private static final String[] transportLabels = { "Owns Transport:-", "擁有交通:-" };
  private static final String[] totalLabels = { "Total", "合計" };
  private static final String[] typeSuffix = { " type", "種" };
  private static final String[] serviceFeeLabels = { "Service Fee", "服務費" };
  private static final String[] holdOneLabels = { "Hold One Service", "擁有一種服務" };
  private static final String[] holdTwoLabels = { "Hold Two Service", "擁有二種服務" };
  private static final String[] diceMultLabels = { "Dice x ", "骰點乘以 " };
  private static final String[] optionLabels = { "Option", "選項" };
  private static final String[] languageLabels = { "Language", "語言" };
  private static final String[] chineseLabels = { "Chinese", "中文" };
  private static final String[] englishLabels = { "English", "英文" };
  private static final String[] sellLoanLabels = { "Sell / Loan", "出售 / 抵押" };
  private static final String[] horseJackpotLabels = { "Horse Jackpot", "賽馬多寶獎金" };
  private static final String[] tradeLabels = { "Trade Stock", "買賣股票" };
  private static final String[] transferLabels = { "Transfer", "過戶" };
  private static final String[] stockLabels = { "Stock", "股票" };
  private static final String[] buySellLabels = { "Buy/Sell", "買/賣價" };
  private static final String[] holdLabels = { "Hold", "持股量" };
  private static final String[] buyStockLabels = { "Buy", "購入" };
  private static final String[] sellStockLabels = { "Sell", "沽出" };
  private static final String[][] sectorNames = { { "Bank", "銀行" }, { "Comm", "電訊" }, { "Prop", "地產" },
      { "Trans", "交通" } };
  private static final String[] betWarnings = { "Warning: No betting for youths!",
      "警告:年青人不應溺賭!" };
  private static final String[] betQuestions = { "Bet Horse?", "要投注嗎?" };
  private static final String[] boughtLabels = { " bought in ", "購入" };
  private static final String[] upgradedLabels = { " upgraded ", "升級" };
  private static final String[] failLabels = { "fail", "失敗" };
  private static final String[] gaveLabels = { "gave", "給予" };
  private static final String[] paidLabels = { " paid ", "繳付" };
  private static final String[] refuseLabels = { " refuse to pay ", "拒絕繳付" };
  private static final String[] toLabels = { " to ", "予" };
  private static final String[] gotLabels = { " got ", "得到" };
  private static final String[] loanActionLabels = { " loan ", "抵押" };
  private static final String[] lossLabels = { "loss", "失去" };
  private static final String[] liquidatedLabels = { "was liquidated!", "被清盤!" };
  private static final String[] wageLabels = { " wage", "薪金" };
  private static final String[] soldLabels = { " sold out ", "售出" };
  private static final String[] sentencedLabels = { "sentensed to", "判罰至" };
  private static final String[] stealActionLabels = { "steal", "偷取" };
  private static final String[] settledLabels = { " settled ", "贖回" };
  private static final String[] dividendLabels = { "Receive dividend.", "派股息." };
  private static final String[] stockDropLabels = { "Stock price drop!!!", "股票大跌市!!!" };
  private static final String[] taxRefundLabels = { " tax refund", "退稅" };
  private static final String[] salaryTaxLabels = { " salary tax", "入息稅" };
  private static final String[] profitTaxLabels = { " profit tax", "利得稅" };
  private static final String[] propertyTaxLabels = { " property tax", "物業稅" };
  private static final String[] turnLabels = { "turn(s)", "回合" };
  private static final String[] welfareLabels = { " welfare payment", "救濟金" };
  private static final String[] bigBossLabels = { "is the BIG BOSS!!!", "成為大富豪!!!" };
  private static final String[] winHorseLabels = { " win horse ", "贏馬" };
  private static final String[] lossHorseLabels = { " loss horse ", "輸馬" };
  private static final String[][] stealWarnings = { { "Warning - Stealing is criminal,",
      " will be seriously punished if caught!!!"
  }, { "警告 - 偷竊乃刑事罪行,一經拘捕,", "  會被重罰!!!" }
  };

  private static final Color panelColor = new Color(192, 192, 192);
  /**
   * Colour per seat, used for owned squares and the winner's name.
   */
  private static final Color[] seatColors = {
      new Color(255, 125, 125), new Color(125, 125, 255), new Color(125, 255, 125), new Color(255, 255, 125) };

  private static final Font buttonFont = new Font("SansSerif", 0, 12);
  private static final Font labelFont = new Font("SansSerif", 0, 12);
  private static final Font titleFont = new Font("SansSerif", 1, 16);
  private static final Font tinyFont = new Font("SansSerif", 0, 10);
  /**
   * Screen positions of the two dice.
   */
  private static final Point[] diceSlots = {
      new Point(55, 55), new Point(100, 55) };
  /**
   * Fixed hit boxes shared by paint and handleClick, so drawing and clicks stay aligned when one
   * is moved.
   */
  private static Rectangle rollButton = new Rectangle(120, 150, 110, 60);
  private static Rectangle propertyButton = new Rectangle(70, 210, 100, 25);
  private static Rectangle tradeButton = new Rectangle(170, 210, 100, 25);
  private static Rectangle transferButton = new Rectangle(70, 235, 100, 25);
  private static Rectangle stealButton = new Rectangle(170, 235, 100, 25);
  private static Rectangle burnButton = new Rectangle(70, 260, 100, 25);
  private static Rectangle buyButton = new Rectangle(80, 275, 80, 20);
  private static Rectangle noBuyButton = new Rectangle(200, 275, 80, 20);
  private static Rectangle fateOkButton = new Rectangle(150, 260, 80, 35);
  private static Rectangle optionsButton = new Rectangle(380, 250, 100, 20);

  /**
   * Language boxes in the options pop-up; the current choice is underlined.
   */
  private static Rectangle langEnglishBox = new Rectangle(135, 120, 41, 26);
  private static Rectangle langChineseBox = new Rectangle(191, 120, 26, 26);
  private static Rectangle optionOkButton = new Rectangle(110, 270, 60, 20);
  private static Rectangle optionQuitButton = new Rectangle(190, 270, 60, 20);

  /**
   * OK, Quit and Clear boxes shared by the sell, trade, transfer and steal dialogs; handleClick
   * tells them apart by state.
   */
  private static Rectangle okButton = new Rectangle(80, 270, 60, 20);
  private static Rectangle quitButton = new Rectangle(150, 270, 60, 20);
  private static Rectangle clearButton = new Rectangle(220, 270, 60, 20);
  /**
   * Sell/loan table frame: 11 rows of 13 pixels, the first holding the headings.
   */
  private static Rectangle propertyDialog = new Rectangle(55, 100, 245, 143);

  private static Rectangle betYesButton = new Rectangle(80, 275, 80, 20);
  private static Rectangle betNoButton = new Rectangle(200, 275, 80, 20);

  /**
   * Step selectors for 1, 10 and 100 shares in the trade dialog.
   */
  private static Rectangle[] tradeStepButtons = {
      new Rectangle(70, 230, 30, 15),
      new Rectangle(100, 230, 30, 15),
      new Rectangle(130, 230, 30, 15) };
  /**
   * Bottom-right corner of the sell/loan table.
   */
  private static Point dialogCorner = new Point(propertyDialog.x + propertyDialog.width, propertyDialog.y + propertyDialog.height);
  /**
   * Left edges of the table columns, 25 pixels apart after a 60-pixel name column; handleClick
   * maps a click's x to a column with the same values.
   */
  private static int colSell = propertyDialog.x + 60,
      colLoan = colSell + 25;
  private static int colWo = colLoan + 25;
  private static int colStar = colWo + 25;
  private static int colTotal = colStar + 25;
  /**
   * Scroll arrows in the table's top and bottom right corners.
   */
  private static Rectangle scrollUpButton = new Rectangle(propertyDialog.x + propertyDialog.width - 12, propertyDialog.y + 1, 12, 12);
  private static Rectangle scrollDownButton = new Rectangle(propertyDialog.x + propertyDialog.width - 12,
      propertyDialog.y + propertyDialog.height - 12, 12, 12);

  /**
   * 0 English, 1 Chinese; it indexes every label array.
   */
  private int langIndex = GraphicsUtil.chineseLocaleIndex();

  /**
   * Sets up the log pane, puts this panel in place of the lobby, creates the room's off-screen
   * image and loads pictures, then works out which seat this client plays and whether it hosts
   * empty seats. Input stays disabled until nextTurn starts a game.
   */
  public BBossPanel(GameRoom room) {
    game = room;
    table = room.currentPlayer.table;
    setLayout(null);
    setSize(GameConfig.width, GameConfig.height);
    setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
    setBackground(panelColor);
    logArea = new JTextArea("", 0, 0);
    logArea.setEditable(false);

    logArea.setFont(labelFont);
    logArea.setSize(160, 43);
    logArea.setForeground(new Color(0x00ff00));
    logArea.setBackground(new Color(0x000000));
    logArea.setLineWrap(true);
    logArea.setWrapStyleWord(true);
    logArea.setVisible(true);

    logScroll = new JScrollPane(logArea);
    logScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
    logScroll.setBounds(142, 54, 160, 43);
    add(logScroll);

    scrollBuffer = new BufferedImage(logScroll.getBounds().width,
        logScroll.getBounds().height, BufferedImage.TYPE_INT_RGB);
    scrollBuffer.createGraphics();

    room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
    // paint draws into this image and copies it to the screen, so it must exist before the first
    // paint.
    room.logStream = room.createImage(getSize().width, getSize().height);
    room.offscreenGraphics = room.logStream.getGraphics();
    room.topPanel.add(this);
    room.lobbyPanel.hidePanel();
    setVisible(true);
    room.focusInput();

    playerName = "Robot Esther";

    initSquareRects();

    loadImages();

    // A turnIndex below 4 is a playing seat; a larger one maps through seatFlags to a seat this
    // client follows without playing, and partnerMode then stops onLand and keeps input disabled.
    if (game.currentPlayer.turnIndex < 4) {
      currentPlayer = game.currentPlayer.turnIndex;
      partnerMode = false;
    } else {
      currentPlayer = game.currentPlayer.table.seatFlags[game.currentPlayer.turnIndex];
      partnerMode = true;
    }
    // Decides whether this client hosts empty seats before any packet can arrive.
    setupOffers();
    canAct = false;

    addMouseListener(new TableMouseListener(this));
  }

  /**
   * Moves ownSeat to the next seat unless both dice match; endTurnSafely must follow to skip seats
   * in hospital and reset the buttons. Example: faces 2 and 4 thrown by seat 3 pass the turn to (3
   * + 1) % 4 = 0.
   */
  private void advanceTurn() {
    // doubles give the same player another roll
    if (diceValues[0] != diceValues[1]) {
      ownSeat = (byte) ((ownSeat + 1) % 4);
      turnCounter = 0;
      return;
    }
    turnCounter++;
  }

  /**
   * Chooses the single client that answers for empty seats. If any seat is empty, it is the client
   * whose player sits in the lowest-numbered occupied seat; if all four are filled, it is seat 0
   * when not in partner mode. Only that client gets SeatHandlers, one per empty seat, so an empty
   * seat's moves are sent by one client.
   */
  private void setupOffers() {
    boolean is4Off = true;
    isStarted = false;

    outer:
    for (byte i = 0; i < 4; i++) {
      if (game.currentPlayer.table.players[i] == null) {
        is4Off = false;
        for (byte j = 0; j < 4; j++) {
          if (game.currentPlayer.table.players[j] != null) {
            if (game.currentPlayer.table.players[j] == game.currentPlayer) {
              isStarted = true;
              break outer;
            }
            isStarted = false;
            break outer;
          }
        }
      }
    }
    if (is4Off && currentPlayer == 0 && !partnerMode) {
      isStarted = true;
    }

    for (byte i = 0; i < 4; i++) {
      if (game.currentPlayer.table.players[i] == null && isStarted) {
        pendingOffers[i] = new SeatHandler(this, i);
      } else {
        pendingOffers[i] = null;
      }
    }
  }

  /**
   * Builds and sends a type 10 stock market event. A random byte below 50 gives a dividend at
   * fixed percentages per sector, below 90 a price drop that is larger for dearer stocks, and
   * otherwise a crash draw per sector; endRound applies the result on every client.
   */
  final void drawChance() {
    byte r = GameUtils.randomByte((byte) 100);
    if (r < 50) {
      packetArgCount = 1;
      packetArgs[0] = 0;
      packetIntCount = 4;
      // Dividend percentages for Bank, Comm, Prop and Trans; endRound pays holdings × price ×
      // percent / 100, so 20 Bank shares at $15 earn 20 × 15 × 6 / 100 = 18.
      packetInts[0] = 6;
      packetInts[1] = 12;
      packetInts[2] = 3;
      packetInts[3] = 9;
    } else if (r < 90) {
      packetArgCount = 1;
      packetArgs[0] = 1;
      packetIntCount = 4;
      for (byte loc_i = 0; loc_i < 4; loc_i++) {
        // Drop percent by price band: under 10 none, under 20 -4, under 30 -10, under 50 -20,
        // under 70 -30, under 90 -40, else -50. Example: a sector at 25 drops 10 percent, to 25 +
        // ceil(-2.5) = 23 in adjustStockPrice.
        packetInts[loc_i] = stockPrices[loc_i] < 10 ? 0
            : stockPrices[loc_i] < 20 ? -4
                : stockPrices[loc_i] < 30 ? -10
                    : stockPrices[loc_i] < 50 ? -20 : stockPrices[loc_i] < 70 ? -30 : stockPrices[loc_i] < 90 ? -40 : -50;
      }
    } else {
      packetArgCount = 1;
      packetArgs[0] = 2;
      packetIntCount = 4;
      for (byte loc_i = 0; loc_i < 4; loc_i++) {
        byte r2 = GameUtils.randomByte((byte) 100);
        int packetValue = 0;
        // Total shares of this sector held by all seats; the more are held, the lower the bar the
        // second random byte must pass to crash the sector. Example: 120 shares crash it when that
        // byte is above 50.
        for (int i = 0; i < stockHoldings.length; i++) {
          packetValue += stockHoldings[i][loc_i];
        }
        if (packetValue < 50) {
          packetInts[loc_i] = r2 > 90 ? 1 : 0;
        } else if (packetValue < 100) {
          packetInts[loc_i] = r2 > 70 ? 1 : 0;
        } else if (packetValue < 200) {
          packetInts[loc_i] = r2 > 50 ? 1 : 0;
        } else {
          packetInts[loc_i] = r2 > 30 ? 1 : 0;
        }
      }
    }

    game.sendBytes(PacketFactory.build(26, (byte) 10, currentPlayer,
        packetArgCount, packetArgs,
        packetIntCount, packetInts));
  }

  /**
   * Answers the landing of the seat this client plays when it is also the turn seat; each branch
   * either sends a reply packet or opens a prompt (buy, fate card, bet) whose click sends the
   * reply later.
   */
  private void onLand(byte square) {
    if (partnerMode) {
      return;
    }
    if (ownSeat != currentPlayer) {
      return;
    }

    // No landing action of any kind before the first full lap.
    if (playerLaps[currentPlayer] == 0) {
      sendPass(ownSeat);
      return;
    }

    // Property: rent goes to another owner; an owner at or above its star cap passes; otherwise
    // the buy prompt offers the land when unowned, or one more star on an own square, as long as
    // cash covers getCost. Example: owning two properties in a block of five gives a cap of 3
    // stars, 4 on the home square.
    if (squareType[square] == 0) {
      if (squareOwner[square] >= 0 && squareOwner[square] != ownSeat) {
        if (getRent(square) > 0) {
          sendPayRent(ownSeat, square);
        } else {
          sendPass(ownSeat);
        }
      } else if (squareLevel[square] >= getRentMultiplier(ownSeat, square) && squareOwner[square] >= 0) {
        sendPass(ownSeat);
      } else {
        if (getCost(square) <= playerMoney[ownSeat]) {
          startBuy(ownSeat);
        } else {
          sendPass(ownSeat);
        }
      }
    } else if (squareType[square] == 6) {
      // Tax office: rollStockEvent picks the tax or welfare event that endRound type 4 applies.
      sendPayFee(ownSeat, rollStockEvent(ownSeat));
    } else if (squareType[square] == 2 || squareType[square] == 4) {
      // Transport and services cannot be upgraded, so they are only bought when unowned or charged
      // for when another seat owns them.
      if (squareOwner[square] < 0) {
        if (getCost(square) <= playerMoney[ownSeat]) {
          startBuy(ownSeat);
        } else {
          sendPass(ownSeat);
        }
      } else {
        if (squareOwner[square] != ownSeat && getRent(square) > 0) {
          sendPayRent(ownSeat, square);
        } else {
          sendPass(ownSeat);
        }
      }
    } else if (squareType[square] == 1) {
      // Fate: the card is drawn and shown here; its effect is sent only when the player clicks OK.
      fateType = BBossPanel.randomEvent();
      if (fateType == 1) {
        // Move cards aim a random number of squares ahead, wrapping past 39, then walk forward to
        // the first property, transport or service square.
        fateTarget = (byte) ((tokenPos[ownSeat] + GameUtils.randomByte((byte) 20) + 1) % 40);
        while (squareType[fateTarget] != 0 && squareType[fateTarget] != 2 && squareType[fateTarget] != 4) {
          fateTarget = (byte) ((fateTarget + 1) % 40);
        }
      }
      canAct = true;
      // Card 3 is never shown: it fires a stock market event and ends the landing at once.
      if (fateType == 3) {
        fateType = -1;
        canAct = false;
        drawChance();
        sendPass(ownSeat);
      }
    } else if (squareType[square] == 3) {
      // Horse betting: opens the bet prompt instead of replying now.
      state = 5;
      canAct = true;
    } else {
      // Types 5, 7 and 8 just pass; type 7 first fires a stock market event.
      if (squareType[square] == 7) {
        drawChance();
      }
      sendPass(ownSeat);
    }

    repaint();
  }

  /**
   * Price of the next purchase on a square: land price when unowned, one star's build cost for an
   * owned property, 0 for owned transport or service. Example: square 1 costs 50 unowned and 50
   * per star afterwards.
   */
  private short getCost(byte square) {
    if (squareOwner[square] < 0) {
      return squarePrices[square][0];
    } else {
      if (squareType[square] == 0) {
        return squarePrices[square][1];
      } else {
        return 0;
      }
    }
  }

  /**
   * Cash the seat could still raise from its property, transport and service squares: stars ×
   * build cost, plus land price unless it is the home, minus the loan value where a loan is out.
   * Example: square 6 with 2 stars and a loan gives 2 × 150 + 260 - 130 = 430. refreshOwned,
   * loadSellList and calcDividend compare it with the seat's debt.
   */
  private int getAssetValue(byte seat) {
    int assetValue = 0;
    for (byte square = 0; square < 40; square++) {
      if (squareOwner[square] == seat
          && (squareType[square] == 0 || squareType[square] == 2 || squareType[square] == 4)) {
        assetValue += squareLevel[square] * squarePrices[square][1];
        if (!squareHome[square]) {
          assetValue += squarePrices[square][0];
        }
        if (squareLoanTaken[square] > 0) {
          assetValue -= squarePrices[square][2];
        }
      }
    }
    return assetValue;
  }

  /**
   * Cash plus shares at current prices. Example: $500 and 30 shares at $12 give 860. The steal and
   * burn dialogs compare these values between seats.
   */
  private int getNetWorth(byte seat) {
    int loc_i = 0;
    for (byte j = 0; j < stockPrices.length; j++) {
      loc_i += stockHoldings[seat][j] * stockPrices[j];
    }
    return playerMoney[seat] + loc_i;

  }

  /**
   * Fate card for a landing: a random byte below 20 gives 0 (birthday), below 80 gives 1 (move),
   * below 90 gives 2 (hospital), otherwise 3 (stock event).
   */
  static byte randomEvent() {
    byte r = GameUtils.randomByte((byte) 100);
    if (r < 20) {
      return 0;
    } else if (r < 80) {
      return 1;
    } else if (r < 90) {
      return 2;
    } else {
      return 3;
    }
  }

  /**
   * Cash change from the horse prompt: declining still costs 50; a bet returns 0 below 5, which
   * endRound treats as winning the jackpot, 1000 below 10, 500 below 20, 200 below 35, otherwise
   * -150.
   */
  static int rollLottery(boolean bet) {
    byte r = GameUtils.randomByte((byte) 100);
    if (!bet) {
      return -50;
    }
    if (r < 5) {
      return 0;
    } else if (r < 10) {
      return 1000;
    } else if (r < 20) {
      return 500;
    } else if (r < 35) {
      return 200;
    } else {
      return -150;
    }
  }

  /**
   * Star cap for a property. The board is split into blocks of five squares (0-4, 5-9, ... 35-39),
   * and the seat's type 0 squares in the block give 1 for none or one, 3 for two and 5 for three
   * or more; the seat's home square gets one more, up to 5. Example: square 12 lies in block
   * 10-14; owning 11 and 12 gives 3, and 4 if 12 is the home.
   */
  final byte getRentMultiplier(byte seat, byte square) {
    byte count = 0;

    int loc_i, loc_j;
    if (square < 5) {
      loc_i = 0;
      loc_j = 4;
    } else if (square < 10) {
      loc_i = 5;
      loc_j = 9;
    } else if (square < 15) {
      loc_i = 10;
      loc_j = 14;
    } else if (square < 20) {
      loc_i = 15;
      loc_j = 19;
    } else if (square < 25) {
      loc_i = 20;
      loc_j = 24;
    } else if (square < 30) {
      loc_i = 25;
      loc_j = 29;
    } else if (square < 35) {
      loc_i = 30;
      loc_j = 34;
    } else {
      loc_i = 35;
      loc_j = 39;
    }
    for (byte j2 = (byte) loc_i; j2 <= loc_j; j2++) {
      if (squareOwner[j2] == seat && squareType[j2] == 0) {
        count++;
      }
    }

    byte r = count < 2 ? (byte) 1 : count < 3 ? (byte) 3 : (byte) 5;
    if (firstOwned[seat] == square && r < 5) {
      r++;
    }

    return r;
  }

  /**
   * Base for property tax: land price plus stars × build cost for properties, land price alone for
   * squares of types 2, 3 and 4. Example: square 4 with 1 star and square 5 give 180 + 100 + 200 =
   * 480.
   */
  private int getPropertyValue(byte seat) {
    int i = 0;
    for (byte j = 0; j < 40; j++) {
      if (squareOwner[j] == seat) {
        switch (squareType[j]) {
          case 0:
            i += squarePrices[j][0] + squareLevel[j] * squarePrices[j][1];
            break;
          case 2:
          case 3:
          case 4:
            i += squarePrices[j][0];
            break;
          default:
            break;
        }
      }
    }
    return i;
  }

  /**
   * Rent owed for landing on a square. There is none while the square is unowned, while its owner
   * is in hospital or while a loan is out on it. A property charges the rent column for its star
   * count, transport charges by how many of squares 5, 15, 25 and 35 the owner holds, and a
   * service charges the dice total times one rate, or a higher one when one seat owns both 13 and
   * 33.
   */
  final short getRent(byte square) {
    if (squareOwner[square] < 0) {
      return 0;
    } else if (jailTurns[squareOwner[square]] >= 0) {
      return 0;
    } else if (squareLoanTaken[square] >= 0) {
      return 0;
    } else if (squareType[square] == 0) {
      // Stars pick columns 3 to 8: square 1 with 2 stars charges squarePrices[1][5] = 40.
      return squarePrices[square][squareLevel[square] + 3];
    } else if (squareType[square] == 2) {
      // The count includes this square, so it runs from 1 to 4 and picks columns 4 to 7. Example:
      // landing on square 5 of an owner with two transports costs squarePrices[5][5] = 100.
      byte count = 0;
      for (byte j = 0; j < 4; j++) {
        if (squareOwner[5 + j * 10] == squareOwner[square]) {
          count++;
        }
      }
      return squarePrices[square][count + 3];
    } else if (squareType[square] == 4) {
      if (squareOwner[13] == squareOwner[33]) {
        // Faces count from 0, hence the + 2. Example: faces 2 and 3 make a total of 7, charged 7 ×
        // 5 = 35, or 7 × 50 = 350 when both services share an owner.
        return (short) ((diceValues[0] + diceValues[1] + 2) * squarePrices[square][4]);
      } else {
        return (short) ((diceValues[0] + diceValues[1] + 2) * squarePrices[square][3]);
      }
    } else {
      return 0;
    }
  }

  /**
   * Total cash the planned sell/loan changes bring. It also sets canSellOk: allowed when the turn
   * seat's cash stays at 0 or above afterwards, or when the plan raises exactly the whole asset
   * value. Called from drawSellDialog, so each repaint refreshes the OK button. Example: cash -200
   * and a plan worth 150 leave -50, so OK stays off unless 150 is all that can be raised.
   */
  private int calcDividend() {
    int dividend = 0;
    for (byte j = 0; j < ownedCount; j++) {
      dividend += listProfit[j];
    }
    canSellOk = playerMoney[ownSeat] + dividend >= 0 || getAssetValue(ownSeat) == dividend;

    return dividend;
  }

  /**
   * Per-share price offset for an order of percentIndex shares, negative to sell: the bigger the
   * order, the larger the offset, and it is at least 1 in the order's direction. Example: at price
   * 40, buying 15 adds 5% = 2, so 42 a share; selling 1 takes 1% = 0.4, truncated to 0 and then
   * forced to -1, so 39.
   */
  private static int calcPriceChange(int baseValue, int percentIndex) {
    if (baseValue == 0) {
      return 0;
    }
    if (percentIndex == 0) {
      return 0;
    }
    int result;
    if (percentIndex < -20) {
      result = (int) (baseValue * -0.1);
    } else if (percentIndex < -10) {
      result = (int) (baseValue * -0.05);
    } else if (percentIndex < -5) {
      result = (int) (baseValue * -0.02);
    } else if (percentIndex < 0) {
      result = (int) (baseValue * -0.01);
    } else if (percentIndex > 20) {
      result = (int) (baseValue * 0.1);
    } else if (percentIndex > 10) {
      result = (int) (baseValue * 0.05);
    } else {
      result = (int) (baseValue * 0.02);
    }
    if (result == 0) {
      if (percentIndex > 0) {
        result = 1;
      } else {
        result = -1;
      }
    }
    return result;
  }

  /**
   * Tax office event for endRound type 4: negative cash gives 5 ($200 welfare) and cash under 500
   * gives 4 ($100 welfare); otherwise a random byte below 6 gives 0 (salary tax), below 8 gives 3
   * (refund), below 9 gives 1 (profit tax) and anything else 2 (property tax).
   */
  final byte rollStockEvent(byte seat) {
    byte loc_i = GameUtils.randomByte((byte) 10);

    if (playerMoney[seat] < 0) {
      return 5;
    } else if (playerMoney[seat] < 500) {
      return 4;
    } else {
      if (loc_i < 6) {
        return 0;
      } else if (loc_i < 8) {
        return 3;
      } else if (loc_i < 9) {
        return 1;
      } else {
        return 2;
      }
    }

  }

  /**
   * Cost of the planned stock trade at offset prices, stored in tradeTotal; it also sets
   * tradeReady. Example: buying 10 Bank at 10 costs 10 × 11 = 110 and selling 5 Prop at 20 brings
   * 5 × 19 = 95, a total of 15.
   */
  private int calcBetTotal() {
    tradeTotal = 0;
    tradeReady = false;
    for (byte loc_i = 0; loc_i < 4; loc_i++) {
      tradeTotal += tradeDeltas[loc_i]
          * (stockPrices[loc_i] + calcPriceChange(stockPrices[loc_i], tradeDeltas[loc_i]));
      if (tradeDeltas[loc_i] != 0) {
        tradeReady = true;
      }
    }
    return tradeTotal;
  }

  /**
   * endTurnSafely skips the seat once for each value down to 0, so turns = 2 means three missed
   * turns. The token goes straight to square 30 with no wage on the way.
   */
  private void sendToJail(byte seat, int turns) {
    jailTurns[seat] = (byte) turns;
    tokenPos[seat] = 30;
  }

  @Override
  public final void startRound() {
  }

  /**
   * Reads one game packet from the room's input stream and applies it: a type byte, the seat, a
   * short count and that many bytes, then a short count and that many ints. The whole packet is
   * read before any check, so a rejected or ignored packet still leaves the stream at the start of
   * the next one. Clients that receive the same packet run the same branch on it.
   */
  @Override
  public final void endRound() throws IOException {
    short argIndex = 0;
    game.focusInput();
    byte type = game.inputStream.readByte();
    byte seat = game.inputStream.readByte();
    packetArgCount = game.inputStream.readShort();
    // A count beyond the buffer would overflow it, so the read fails with an IOException instead.
    if (packetArgCount < 0 || packetArgCount > packetArgs.length) {
      throw new IOException("Invalid argument count: " + packetArgCount);
    }
    for (short i = 0; i < packetArgCount; i++) {
      packetArgs[i] = game.inputStream.readByte();
    }
    packetIntCount = game.inputStream.readShort();
    if (packetIntCount < 0 || packetIntCount > packetInts.length) {
      throw new IOException("Invalid value count: " + packetIntCount);
    }
    for (short i = 0; i < packetIntCount; i++) {
      packetInts[i] = game.inputStream.readInt();
    }
    // Seats and squares taken from the packet are range-checked before any array is indexed with
    // them.
    if (!isValidPacket(type, seat)) {
      return;
    }
    // while a state sync is awaited only that message is handled
    if (waitingPacket && type != 12) {
      return;
    }
    if (type == 1) {
      // dice rolled
      if (playerMoney[ownSeat] < 0) {
        // The turn seat is marked bankrupt when it rolls while in debt.
        bankrupt[ownSeat] = 1;
      }
      // With the other three seats bankrupt, the remaining seat wins.
      if (bankrupt[1] == 1 && bankrupt[2] == 1 && bankrupt[3] == 1) {
        winner = 0;
      }
      if (bankrupt[0] == 1 && bankrupt[2] == 1 && bankrupt[3] == 1) {
        winner = 1;
      }
      if (bankrupt[0] == 1 && bankrupt[1] == 1 && bankrupt[3] == 1) {
        winner = 2;
      }
      if (bankrupt[0] == 1 && bankrupt[1] == 1 && bankrupt[2] == 1) {
        winner = 3;
      }
      // Cash above 30000 also wins, the lowest such seat first, and overrides the bankruptcy
      // result.
      for (byte i = 0; i < 4; i++) {
        if (playerMoney[i] > 30000) {
          winner = i;
          break;
        }
      }
      if (winner != -1) {
        repaint();
        GameUtils.sleepMillis(2000);
        // Only the hosting client reports the winner, as a type 7 packet, so it is sent once.
        if (isStarted) {
          packetArgCount = 1;
          packetArgs[0] = winner;
          packetIntCount = 0;
          game.sendBytes(PacketFactory.build(26, (byte) 7, currentPlayer, packetArgCount, packetArgs,
              packetIntCount, packetInts));
        }
        return;
      }
      state = 1;
      // Dice animation: 20 rounds of random faces drawn straight onto the screen, 50 ms apart,
      // before the real faces from the packet are shown.
      for (byte round = 0; round < 20; round++) {
        for (byte j = 0; j < 2; j++) {
          byte face = GameUtils.randomByte((byte) 6);
          Graphics dg = getGraphics();
          drawDie(dg, face, diceSlots[j].x, diceSlots[j].y);
          if (dg != null) dg.dispose();
        }
        GameUtils.sleepMillis(50);
      }
      diceValues[0] = packetArgs[0];
      diceValues[1] = packetArgs[1];
      repaint();
      // Example: faces 3 and 5 move the token 10 squares, one step at a time.
      byte steps = (byte) (diceValues[0] + diceValues[1] + 2);
      for (byte step = 0; step < steps; step++) {
        // Each step moves the seat's bit in squareMortgaged from the old square to the new one.
        if (tokenPos[seat] >= 0) {
          squareMortgaged[tokenPos[seat]] = (byte) (squareMortgaged[tokenPos[seat]] & ~(1 << seat));
        }
        tokenPos[seat] = (byte) ((tokenPos[seat] + 1) % 40);
        squareMortgaged[tokenPos[seat]] = (byte) (squareMortgaged[tokenPos[seat]] | 1 << seat);
        // Stepping onto square 0 adds a lap and pays the $200 wage, even when the roll ends there.
        if (tokenPos[seat] == 0) {
          playerLaps[seat]++;
          playerMoney[seat] += 200;
          appendLog("> " + getSeatName(seat) + gotLabels[langIndex] + '$' + Integer.toString(200)
              + wageLabels[langIndex] + ".");
        }
        repaint();
        GraphicsUtil.playSound((byte) 1);
        GameUtils.sleepMillis(250);
      }
      animating = false;
      repaint();
      if (partnerMode) {
        return;
      }
      // Only the client playing the turn seat answers the landing, and only the host answers for
      // an empty seat, so the landing gets one reply.
      if (ownSeat == currentPlayer) {
        onLand(tokenPos[ownSeat]);
        return;
      }
      if (pendingOffers[ownSeat] != null) {
        pendingOffers[ownSeat].chooseAction(tokenPos[ownSeat]);
        return;
      }
      return;
    }
    if (type == 2) {
      // buy or upgrade
      byte square = packetArgs[0];
      if (squareType[square] == 0) {
        // A seat's first property purchase also makes that square its home.
        if (firstOwned[seat] == -1) {
          firstOwned[seat] = square;
          squareHome[square] = true;
        }
        // Unowned squares are bought at land price; an owned property gets one more star at build
        // cost, capped at 5.
        if (squareOwner[square] == -1) {
          squareOwner[square] = seat;
          squareLevel[square] = 0;
          playerMoney[seat] -= squarePrices[square][0];
          appendLog("> " + getSeatName(seat) + boughtLabels[langIndex] + squareNames[square][langIndex] + '.');
        } else if (squareLevel[square] < 5) {
          squareLevel[square]++;
          playerMoney[seat] -= squarePrices[square][1];
          appendLog("> " + getSeatName(seat) + upgradedLabels[langIndex] + squareNames[square][langIndex] + '.');
        }
      } else if ((squareType[square] == 2 || squareType[square] == 4) && squareOwner[square] == -1) {
        squareOwner[square] = seat;
        squareLevel[square] = 0;
        playerMoney[seat] -= squarePrices[square][0];
        appendLog("> " + getSeatName(seat) + boughtLabels[langIndex] + squareNames[square][langIndex] + '.');
      }
      // Every purchase lifts Bank by 2%; a property also lifts Prop by 4%, a transport Trans by
      // 20% and a service Comm by 40%. Example: Bank at 10 becomes 10 + ceil(0.2) = 11.
      adjustStockPrice(0, 2);
      switch (squareType[packetArgs[0]]) {
        case 0:
          adjustStockPrice(2, 4);
          break;
        case 2:
          adjustStockPrice(3, 20);
          break;
        case 4:
          adjustStockPrice(1, 40);
          break;
        default:
          break;
      }
      // A purchase ends the landing, so the turn moves on here.
      advanceTurn();
      endTurnSafely();
      return;
    }
    // A pass: the landing needs nothing more, so only the turn moves.
    if (type == 0) {
      advanceTurn();
      endTurnSafely();
      return;
    }
    if (type == 3) {
      // rent
      byte square = packetArgs[0];
      short rent;
      if ((rent = getRent(square)) > 0) {
        // A payer more than $500 in debt refuses, and no money changes hands.
        if (playerMoney[seat] < -500) {
          appendLog("> " + getSeatName(seat) + refuseLabels[langIndex] + "$" + Integer.toString(rent)
              + toLabels[langIndex] + getSeatName(squareOwner[square]) + '.');
        } else {
          playerMoney[seat] -= rent;
          // Rents of 100 or more reach the owner at 95%, truncated: a rent of 300 pays 285 and 15
          // leaves the game.
          playerMoney[squareOwner[square]] += (int) (rent * (rent >= 100 ? 0.95 : 1.0));
          appendLog("> " + getSeatName(seat) + paidLabels[langIndex] + "$" + Integer.toString(rent)
              + toLabels[langIndex] + getSeatName(squareOwner[square]) + '.');
        }
      }
      advanceTurn();
      endTurnSafely();
      return;
    }
    if (type == 4) {
      // taxes and welfare
      byte event = packetArgs[0];
      switch (event) {
        case 0:
          playerMoney[seat] -= 200;
          appendLog("> " + getSeatName(seat) + paidLabels[langIndex] + "$200" + salaryTaxLabels[langIndex] + '.');
          break;
        case 1: {
          double rate;
          // Profit tax by cash band: under 1000 at 10%, under 2000 at 20%, otherwise 30%. Example:
          // $1500 pays 300.
          if (playerMoney[seat] < 1000) {
            rate = 0.1;
          } else if (playerMoney[seat] < 2000) {
            rate = 0.2;
          } else {
            rate = 0.3;
          }
          int tax = (int) (playerMoney[seat] * rate);
          playerMoney[seat] -= tax;
          appendLog("> " + getSeatName(seat) + paidLabels[langIndex] + "$" + Integer.toString(tax)
              + profitTaxLabels[langIndex] + '.');
          break;
        }
        case 2: {
          int value;
          double rate;
          // Property tax on getPropertyValue: under 1000 at 5%, under 2000 at 10%, under 4000 at
          // 20%, otherwise 30%. Example: a value of 2500 pays 500.
          if ((value = getPropertyValue(seat)) < 1000) {
            rate = 0.05;
          } else if (value < 2000) {
            rate = 0.1;
          } else if (value < 4000) {
            rate = 0.2;
          } else {
            rate = 0.3;
          }
          int tax = (int) (value * rate);
          playerMoney[seat] -= tax;
          appendLog("> " + getSeatName(seat) + paidLabels[langIndex] + '$' + Integer.toString(tax)
              + propertyTaxLabels[langIndex] + '.');
          break;
        }
        case 3:
          playerMoney[seat] += 200;
          appendLog("> " + getSeatName(seat) + gotLabels[langIndex] + "$200" + taxRefundLabels[langIndex] + '.');
          break;
        case 4:
          playerMoney[seat] += 100;
          appendLog("> " + getSeatName(seat) + gotLabels[langIndex] + "$100" + welfareLabels[langIndex] + '.');
          break;
        case 5:
          playerMoney[seat] += 200;
          appendLog("> " + getSeatName(seat) + gotLabels[langIndex] + "$200" + welfareLabels[langIndex] + '.');
          break;
        default:
          break;
      }
      repaint();
      advanceTurn();
      endTurnSafely();
      return;
    }
    // applyCard returns the card; a move card (1) has already started a new landing, whose reply
    // moves the turn on later, so the turn must not advance here.
    if (type == 5) {
      if (applyCard(seat, packetArgs[0]) == 1) {
        return;
      }
      advanceTurn();
      endTurnSafely();
      return;
    }
    // Each pair is a square and a byte with the new star count in its low four bits. Stars dropped
    // are paid back at build cost; a changed loan bit either settles the loan (pays the loan
    // value) or takes one (receives it); a set sold bit pays the land price and frees the square.
    // Example: selling square 6 with 2 stars and a loan sends the sold bit with level 0 and no
    // loan bit, which pays 300 - 130 + 260 = 430, the same total the list showed.
    if (type == 6) {
      // sell / loan changes: square, then flags (0x80 sold, 0x40 loaned) and level
      for (short i = 0; i < packetArgCount; i += 2) {
        if (squareLevel[packetArgs[i]] - (packetArgs[i + 1] & 0xf) > 0) {
          appendLog("> " + getSeatName(seat) + soldLabels[langIndex] + squareNames[packetArgs[i]][langIndex]
              + "(" + starLabels[langIndex] + ")" + gotLabels[langIndex] + "$"
              + Integer.toString((squareLevel[packetArgs[i]] - packetArgs[i + 1] & 0xf)
                  * squarePrices[packetArgs[i]][1]) + ".");
          playerMoney[seat] += (squareLevel[packetArgs[i]] - packetArgs[i + 1] & 0xf) * squarePrices[packetArgs[i]][1];
          squareLevel[packetArgs[i]] = (byte) (packetArgs[i + 1] & 0xf);
          // Selling stars lowers Bank by 3% and Prop by 5%; selling a square lowers Bank by 5% and
          // its own sector by 20%.
          adjustStockPrice(0, -3);
          adjustStockPrice(2, -5);
        }
        if (((packetArgs[i + 1] & 0x40) == 0) != (squareLoanTaken[packetArgs[i]] < 0)) {
          if ((packetArgs[i + 1] & 0x40) == 0) {
            appendLog("> " + getSeatName(seat) + settledLabels[langIndex] + squareNames[packetArgs[i]][langIndex]
                + loanActionLabels[langIndex] + "$" + Integer.toString(squarePrices[packetArgs[i]][2]) + ".");
            playerMoney[seat] -= squarePrices[packetArgs[i]][2];
            squareLoanTaken[packetArgs[i]] = -1;
          } else {
            appendLog("> " + getSeatName(seat) + gotLabels[langIndex] + squareNames[packetArgs[i]][langIndex]
                + loanActionLabels[langIndex] + "$" + Integer.toString(squarePrices[packetArgs[i]][2]) + ".");
            playerMoney[seat] += squarePrices[packetArgs[i]][2];
            squareLoanTaken[packetArgs[i]] = 1;
          }
        }
        if ((packetArgs[i + 1] & 0x80) != 0) {
          appendLog("> " + getSeatName(seat) + soldLabels[langIndex] + squareNames[packetArgs[i]][langIndex]
              + gotLabels[langIndex] + "$" + Integer.toString(squarePrices[packetArgs[i]][0]) + ".");
          playerMoney[seat] += squarePrices[packetArgs[i]][0];
          squareOwner[packetArgs[i]] = -1;
          adjustStockPrice(0, -5);
          switch (squareType[packetArgs[i]]) {
            case 0:
              adjustStockPrice(2, -20);
              break;
            case 2:
              adjustStockPrice(3, -20);
              break;
            case 4:
              adjustStockPrice(1, -20);
              break;
            default:
              break;
          }
        }
      }
      refreshOwned();
      // State 4 means this client sent the request, so the list is reloaded from the new board and
      // reopened.
      if (state == 4) {
        loadSellList(seat);
        state = 3;
        canAct = true;
      }
      // When the seller is a hosted empty seat, its handler is called again to carry on the turn.
      if (state == 0 && pendingOffers[seat] != null) {
        pendingOffers[seat].adjustTricks();
      }
      repaint();
      return;
    }
    // A result of 0 wins the whole jackpot; any other value is added to cash, and losses go into
    // the jackpot. Example: -150 costs the seat 150 and raises the jackpot by 150.
    if (type == 8) {
      // horse bet result
      if (packetInts[0] == 0) {
        appendLog("> " + getSeatName(seat) + gotLabels[langIndex] + horseJackpotLabels[langIndex] + "$"
            + Integer.toString(jackpot) + ".");
        playerMoney[seat] += jackpot;
        jackpot = 0;
      } else {
        appendLog("> " + getSeatName(seat) + (packetInts[0] > 0 ? winHorseLabels[langIndex] : lossHorseLabels[langIndex])
            + "$" + Integer.toString(Math.abs(packetInts[0])) + ".");
        playerMoney[seat] += packetInts[0];
        if (packetInts[0] < 0) {
          jackpot -= packetInts[0];
        }
      }
      advanceTurn();
      endTurnSafely();
      return;
    }
    if (type == 9) {
      // stock trade
      for (short i = 0; i < 4; i++) {
        if (packetInts[i] != 0) {
          // Shares are traded at price plus calcPriceChange for the order size, the same figures
          // the trade dialog showed, and the trade does not move the price; a negative change
          // brings cash in.
          playerMoney[seat] -= (stockPrices[i] + calcPriceChange(stockPrices[i], packetInts[i])) * packetInts[i];
          stockHoldings[seat][i] += packetInts[i];
          appendLog("> " + getSeatName(seat) + (packetInts[i] > 0 ? boughtLabels[langIndex] : soldLabels[langIndex])
              + Integer.toString(Math.abs(packetInts[i])) + sectorNames[i][langIndex]
              + (langIndex == 0 ? " " : "") + stockLabels[langIndex] + " @ $"
              + Integer.toString(stockPrices[i] + calcPriceChange(stockPrices[i], packetInts[i])) + ".");
        }
      }
      refreshOwned();
      // Trading does not end the turn; the trader's input is simply enabled again.
      if (currentPlayer == seat && !partnerMode) {
        canAct = true;
      }
      repaint();
      return;
    }
    if (type == 10) {
      // stock market event
      if (packetArgs[0] == 0) {
        appendLog("> " + dividendLabels[langIndex]);
        // Kind 0 pays each seat holdings × price × percent / 100 per sector, truncated in each
        // sector.
        for (short i = 0; i < 4; i++) {
          int dividend = 0;
          for (short j = 0; j < 4; j++) {
            dividend += (int) (stockHoldings[i][j] * stockPrices[j] * packetInts[j] / 100.0);
          }
          if (dividend != 0) {
            playerMoney[i] += dividend;
            appendLog(">> " + getSeatName((byte) i) + gotLabels[langIndex] + "$" + Integer.toString(dividend) + ".");
          }
        }
      }
      if (packetArgs[0] == 1) {
        appendLog("> " + stockDropLabels[langIndex]);
        for (short i = 0; i < 4; i++) {
          adjustStockPrice(i, packetInts[i]);
        }
      } else if (packetArgs[0] == 2) {
        // A crash is a -100% change, so the price reaches 0 and adjustStockPrice liquidates the
        // sector, wiping all holdings.
        for (short i = 0; i < 4; i++) {
          if (packetInts[i] == 1) {
            adjustStockPrice(i, -100);
          }
        }
      }
      repaint();
      return;
    }
    // args[1] is the receiving seat; ints[0] is the cash and ints[1] the number of squares listed
    // from ints[2] on.
    if (type == 13) {
      // transfer of money and squares
      if (packetInts[0] > 0) {
        playerMoney[seat] -= packetInts[0];
        playerMoney[packetArgs[1]] += packetInts[0];
        appendLog("> " + getSeatName(seat) + spacers[langIndex] + gaveLabels[langIndex] + spacers[langIndex]
            + getSeatName(packetArgs[1]) + " $" + Integer.toString(packetInts[0]) + ".");
      }
      for (short i = 0; i < packetInts[1]; i++) {
        squareOwner[packetInts[i + 2]] = packetArgs[1];
        appendLog("> " + getSeatName(seat) + spacers[langIndex] + gaveLabels[langIndex] + spacers[langIndex]
            + getSeatName(packetArgs[1]) + spacers[langIndex] + squareNames[packetInts[i + 2]][langIndex] + ".");
      }
      refreshOwned();
      if (currentPlayer == seat && !partnerMode) {
        canAct = true;
      }
      repaint();
      return;
    }
    // args[1] is the outcome: 0 takes ints[0] from seat args[0], 1 costs the thief ints[1], and 2
    // sends the thief to hospital for ints[1] turns and ends the turn.
    if (type == 14) {
      // steal result
      if (packetArgs[1] == 0) {
        playerMoney[seat] += packetInts[0];
        playerMoney[packetArgs[0]] -= packetInts[0];
        appendLog("> " + getSeatName(seat) + spacers[langIndex] + stealActionLabels[langIndex] + spacers[langIndex]
            + getSeatName(packetArgs[0]) + spacers[langIndex] + "$" + Integer.toString(packetInts[0]) + ".");
      } else if (packetArgs[1] == 1) {
        playerMoney[seat] -= packetInts[1];
        appendLog("> " + getSeatName(seat) + spacers[langIndex] + stealActionLabels[langIndex] + spacers[langIndex]
            + failLabels[langIndex] + "," + spacers[langIndex] + lossLabels[langIndex] + spacers[langIndex] + "$"
            + Integer.toString(packetInts[1]) + ".");
      } else if (packetArgs[1] == 2) {
        sendToJail(seat, packetInts[1]);
        appendLog("> " + getSeatName(seat) + spacers[langIndex] + stealActionLabels[langIndex] + spacers[langIndex]
            + failLabels[langIndex] + "," + spacers[langIndex] + sentencedLabels[langIndex] + spacers[langIndex]
            + Integer.toString(packetInts[1]) + spacers[langIndex] + turnLabels[langIndex] + ".");
        endTurnSafely();
        return;
      }
      refreshOwned();
      if (currentPlayer == seat && !partnerMode) {
        canAct = true;
      }
      repaint();
      return;
    }
    // Both seats lose their amounts; the cash leaves the game.
    if (type == 15) {
      // burn money
      playerMoney[packetArgs[0]] -= packetInts[0];
      playerMoney[packetArgs[1]] -= packetInts[1];
      appendLog("> " + getSeatName(packetArgs[0]) + spacers[langIndex] + burnLabels[langIndex].toLowerCase()
          + spacers[langIndex] + "$" + Integer.toString(packetInts[0]) + "," + spacers[langIndex]
          + getSeatName(packetArgs[1]) + spacers[langIndex] + burnLabels[langIndex].toLowerCase()
          + spacers[langIndex] + "$" + Integer.toString(packetInts[1]) + ".");
      if (currentPlayer == seat && !partnerMode) {
        canAct = true;
      }
      repaint();
      return;
    }
    // The host marks a state sync to send at its next own turn end, and the client whose turnIndex
    // equals the seat then waits for that sync.
    if (type == 11) {
      if (isStarted) {
        pendingTurnEnd = true;
      }
      if (game.currentPlayer.turnIndex == seat) {
        waitingPacket = true;
        return;
      }
    } else if (type == 12) {
      // full state sync
      if (!waitingPacket) {
        return;
      }
      // Fields are read in the exact order endTurnSafely writes them: 16 bytes of per-seat values,
      // five 40-byte square arrays, then 29 ints.
      ownSeat = seat;
      for (short i = 0; i < 4; i++) {
        firstOwned[i] = packetArgs[argIndex++];
      }
      for (short i = 0; i < 4; i++) {
        tokenPos[i] = packetArgs[argIndex++];
      }
      for (short i = 0; i < 4; i++) {
        jailTurns[i] = packetArgs[argIndex++];
      }
      for (short i = 0; i < 4; i++) {
        bankrupt[i] = packetArgs[argIndex++];
      }
      for (short i = 0; i < 40; i++) {
        squareOwner[i] = packetArgs[argIndex++];
      }
      for (short i = 0; i < 40; i++) {
        squareHome[i] = packetArgs[argIndex++] == 1;
      }
      for (short i = 0; i < 40; i++) {
        squareLevel[i] = packetArgs[argIndex++];
      }
      for (short i = 0; i < 40; i++) {
        squareMortgaged[i] = packetArgs[argIndex++];
      }
      for (short i = 0; i < 40; i++) {
        squareLoanTaken[i] = packetArgs[argIndex++];
      }
      short intIndex = 0;
      for (short i = 0; i < 4; i++) {
        playerMoney[i] = packetInts[intIndex++];
      }
      for (short i = 0; i < 4; i++) {
        for (short j = 0; j < 4; j++) {
          stockHoldings[i][j] = packetInts[intIndex++];
        }
      }
      for (short i = 0; i < 4; i++) {
        stockPrices[i] = packetInts[intIndex++];
      }
      for (short i = 0; i < 4; i++) {
        playerLaps[i] = (short) packetInts[intIndex++];
      }
      jackpot = packetInts[intIndex];
      waitingPacket = false;
      repaint();
    }
  }

  @Override
  public final void playCard(byte seat, byte option) {
  }

  private static boolean isSeat(int seat) {
    return seat >= 0 && seat < 4;
  }

  private static boolean isSquare(int square) {
    return square >= 0 && square < 40;
  }

  /**
   * Checks that seats and squares named in the packet are in range before endRound uses them as
   * indices; types not listed are accepted as they are.
   */
  private boolean isValidPacket(byte type, byte seat) {
    switch (type) {
      case 1:
      case 4:
      case 8:
      case 9:
        return isSeat(seat);
      case 2:
      case 3:
        return isSeat(seat) && packetArgCount >= 1 && isSquare(packetArgs[0]);
      case 5:
        // A move card (args[0] == 1) must also carry its target square.
        return isSeat(seat) && packetArgCount >= 1
            && (packetArgs[0] != 1 || (packetArgCount >= 2 && isSquare(packetArgs[1])));
      case 6:
        if (!isSeat(seat) || packetArgCount % 2 != 0) {
          return false;
        }
        for (short i = 0; i < packetArgCount; i += 2) {
          // Star counts above 5 would index beyond the rent columns.
          if (!isSquare(packetArgs[i]) || (packetArgs[i + 1] & 0xf) > 5) {
            return false;
          }
        }
        return true;
      case 12:
        // A sync needs 216 bytes and 29 ints. Bytes 4 to 7 are token squares, 16 to 55 owners (-1
        // to 3) and 96 to 135 star counts (0 to 5).
        if (!isSeat(seat) || packetArgCount < 216 || packetIntCount < 29) {
          return false;
        }
        for (short i = 4; i < 8; i++) {
          if (!isSquare(packetArgs[i])) {
            return false;
          }
        }
        for (short i = 16; i < 56; i++) {
          if (packetArgs[i] < -1 || packetArgs[i] > 3) {
            return false;
          }
        }
        for (short i = 96; i < 136; i++) {
          if (packetArgs[i] < 0 || packetArgs[i] > 5) {
            return false;
          }
        }
        return true;
      case 13:
        // The listed square count must fit in the ints sent after the first two.
        if (!isSeat(seat) || packetArgCount < 2 || !isSeat(packetArgs[1]) || packetIntCount < 2
            || packetInts[1] < 0 || packetInts[1] > packetIntCount - 2) {
          return false;
        }
        for (int i = 0; i < packetInts[1]; i++) {
          if (!isSquare(packetInts[i + 2])) {
            return false;
          }
        }
        return true;
      case 14:
        // A successful steal (outcome 0) must name a valid victim.
        return isSeat(seat) && packetArgCount >= 2 && (packetArgs[1] != 0 || isSeat(packetArgs[0]));
      case 15:
        return packetArgCount >= 2 && isSeat(packetArgs[0]) && isSeat(packetArgs[1]);
      default:
        return true;
    }
  }

  /**
   * Resets the transfer and steal dialogs for a seat: amount 0, the next seat selected, and the
   * seat's owned squares other than its home offered as tick boxes.
   */
  private void loadStockList(byte seat) {
    confirmReady = false;
    amountEntered = 0;
    selectedSeat = (byte) ((seat + 1) % 4);
    offerCount = 0;
    for (byte loc_i = 0; loc_i < 40; loc_i++) {
      if (squareOwner[loc_i] == seat && !squareHome[loc_i]) {
        offerChecked[offerCount] = false;
        offerSquares[offerCount++] = loc_i;
      }
    }
  }

  /**
   * Loads the dice and arrow images by URL and the rest from the resource archive, both relative
   * to GameConfig.codeBase. A malformed URL returns before anything from the archive is loaded,
   * leaving those images null; paint skips the ones it checks for null.
   */
  private void loadImages() {
    ArchiveLoader archive;
    try {
      archive = new ArchiveLoader(new URL(GameConfig.codeBase, "jars/bboss-resource.zip"));
      diceImages = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/dice-w0.gif"));
      upArrowIcon = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/button-up-arrow.gif"));
      downArrowIcon = Toolkit.getDefaultToolkit().getImage(new URL(GameConfig.codeBase, "graphics/button-down-arrow.gif"));
    } catch (MalformedURLException e) {
      return;
    }
    playerIcons = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-icon.gif"));
    homeIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-home.gif"));
    starIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-star.gif"));
    lockIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-lock.gif"));
    bankruptIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-bankrupt.gif"));
    goIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-go.gif"));
    fateIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-fate.gif"));
    horseIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-horse.gif"));
    irdIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-ird.gif"));
    hospitalIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-hosi.gif"));
    tramIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-tram.gif"));
    mtrIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-mtr.gif"));
    lrtIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-lrt.gif"));
    airportIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("bboss-airport.gif"));
    // Square pictures are optional: an entry that fails to load leaves that square's image null.
    for (byte loc_i = 0; loc_i < 40; loc_i++) {
      try {
        squareImages[loc_i] = Toolkit.getDefaultToolkit()
            .createImage(archive.getEntryBytes("bboss-loc" + Integer.toString(loc_i) + ".gif"));
      } catch (Exception e) {
      }
    }
    buttonUpIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("button-up1.gif"));
    buttonDownIcon = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("button-down1.gif"));
  }

  /**
   * Sets canRoll for the turn seat: in debt with sellable squares or shares, rolling is blocked
   * until money is raised; in debt with nothing left, rolling is allowed and the roll marks the
   * seat bankrupt. Example: cash -50 with no squares but 10 shares blocks the roll.
   */
  private void refreshOwned() {
    if (playerMoney[ownSeat] < 0) {
      if (getAssetValue(ownSeat) > 0) {
        canRoll = false;
        return;
      }
      if (stockHoldings[ownSeat][0] + stockHoldings[ownSeat][1] + stockHoldings[ownSeat][2] + stockHoldings[ownSeat][3] > 0) {
        canRoll = false;
        return;
      }
    }
    canRoll = true;
  }

  /**
   * Lays the squares clockwise round a 356-pixel board: 0, 10, 20 and 30 are 50-pixel corners, and
   * the nine squares between two corners are 28 pixels apart. The top row runs left to right, the
   * right column downward, the bottom row right to left and the left column upward. Example:
   * square 21 starts at x = 305 + 28 × (20 - 21) = 277.
   */
  private void initSquareRects() {
    squareRects[0] = new Rectangle(1, 1, 50, 50);
    for (byte loc_i = 1; loc_i < 10; loc_i++) {
      squareRects[loc_i] = new Rectangle(52 + 28 * (loc_i - 1) + 1, 1, 27, 51);
    }
    squareRects[10] = new Rectangle(305, 1, 50, 50);
    for (byte loc_i = 11; loc_i < 20; loc_i++) {
      squareRects[loc_i] = new Rectangle(305, 52 + 28 * (loc_i - 11) + 1, 51, 27);
    }
    squareRects[20] = new Rectangle(305, 305, 50, 50);
    for (byte loc_i = 21; loc_i < 30; loc_i++) {
      squareRects[loc_i] = new Rectangle(305 + 28 * (20 - loc_i), 305, 27, 51);
    }
    squareRects[30] = new Rectangle(1, 305, 50, 50);
    for (byte loc_i = 31; loc_i < 40; loc_i++) {
      squareRects[loc_i] = new Rectangle(1, 305 + 28 * (30 - loc_i), 51, 27);
    }
  }

  /**
   * Sends a type 0 pass; like the other senders, it overwrites the shared packet buffers.
   */
  final void sendPass(byte seat) {
    packetArgCount = 0;
    packetIntCount = 0;
    game.sendBytes(PacketFactory.build(26, (byte) 0, seat, packetArgCount,
        packetArgs, packetIntCount, packetInts));
  }

  /**
   * Asks for a type 3 rent payment on square; endRound works the rent out again from its own
   * board.
   */
  final void sendPayRent(byte seat, byte square) {
    packetArgCount = 1;
    packetArgs[0] = square;
    packetIntCount = 0;
    game.sendBytes(PacketFactory.build(26, (byte) 3, seat, packetArgCount,
        packetArgs, packetIntCount, packetInts));
  }

  /**
   * Sends the type 4 tax or welfare event code chosen by rollStockEvent.
   */
  final void sendPayFee(byte seat, byte event) {
    packetArgCount = 1;
    packetArgs[0] = event;
    packetIntCount = 0;
    game.sendBytes(PacketFactory.build(26, (byte) 4, seat, packetArgCount, packetArgs,
        packetIntCount, packetInts));
  }

  /**
   * Opens the buy prompt for the square the seat stands on; the Buy or No Buy click sends the
   * reply.
   */
  private void startBuy(byte seat) {
    this.buyTarget = tokenPos[seat];
    state = 2;
    canAct = true;
    repaint();
  }

  /**
   * Input is enabled only when this client plays the turn seat and is not in partner mode.
   */
  private void updateButtons() {
    if (ownSeat == currentPlayer && !partnerMode) {
      canAct = true;
      return;
    }
    canAct = false;
  }

  /**
   * starts a new game. It reads seatIndex and resets every seat to $1000 on square 0, out of
   * hospital, with no shares or laps. Every square becomes unowned, with no stars and no loan.
   * Seat 0 moves first.
   */
  @Override
  public final synchronized void nextTurn() throws IOException {
    seatIndex = game.inputStream.readByte();

    for (byte loc_i = 0; loc_i < 4; loc_i++) {
      firstOwned[loc_i] = -1;
      tokenPos[loc_i] = 0;
      jailTurns[loc_i] = -1;
      playerMoney[loc_i] = 1000;
      for (byte j = 0; j < 4; j++) {
        stockHoldings[loc_i][j] = 0;
      }
      playerLaps[loc_i] = 0;
      bankrupt[loc_i] = 0;
      stockPrices[loc_i] = 10;
    }

    for (byte loc_i = 0; loc_i < 40; loc_i++) {
      squareOwner[loc_i] = -1;
      squareHome[loc_i] = false;
      squareLevel[loc_i] = 0;
      squareMortgaged[loc_i] = 0;
      squareLoanTaken[loc_i] = -1;
    }
    winner = -1;
    jackpot = 0;
    ownSeat = 0;
    state = 0;
    waitingPacket = false;
    pendingTurnEnd = false;
    updateButtons();

    // Starts seat 0's turn through the usual path, so a hosted empty seat 0 acts at once and a
    // player in seat 0 gets input.
    endTurnSafely();
  }

  /**
   * Finishes passing the turn. The loop first sends any pending state sync while this client plays
   * the turn seat, then skips seats in hospital, counting each one down. Example: a seat with
   * jailTurns 2 is skipped three times (2, 1, 0) and plays once it reaches -1. Afterwards the menu
   * state and the roll and steal permissions are reset, and a hosted empty turn seat's handler is
   * called.
   */
  private void endTurnSafely() {
    do {

      if (pendingTurnEnd && ownSeat == currentPlayer) {
        pendingTurnEnd = false;
        packetArgCount = 0;
        // Written in the order endRound's type 12 branch reads back: first squares, tokens,
        // hospital turns and bankrupt flags per seat, then owner, home, stars, token mask and loan
        // per square.
        for (short j = 0; j < 4; j++) {
          packetArgs[packetArgCount++] = firstOwned[j];
        }
        for (short j = 0; j < 4; j++) {
          packetArgs[packetArgCount++] = tokenPos[j];
        }
        for (short j = 0; j < 4; j++) {
          packetArgs[packetArgCount++] = jailTurns[j];
        }
        for (short j = 0; j < 4; j++) {
          packetArgs[packetArgCount++] = bankrupt[j];
        }
        for (short j = 0; j < 40; j++) {
          packetArgs[packetArgCount++] = squareOwner[j];
        }
        for (short j = 0; j < 40; j++) {
          packetArgs[packetArgCount++] = (byte) (squareHome[j] ? 1 : 0);
        }
        for (short j = 0; j < 40; j++) {
          packetArgs[packetArgCount++] = squareLevel[j];
        }
        for (short j = 0; j < 40; j++) {
          packetArgs[packetArgCount++] = squareMortgaged[j];
        }
        for (short j = 0; j < 40; j++) {
          packetArgs[packetArgCount++] = squareLoanTaken[j];
        }
        packetIntCount = 0;
        // Then cash, holdings by seat and sector, prices, laps and the jackpot: 29 ints in all.
        for (short j = 0; j < 4; j++) {
          packetInts[packetIntCount++] = playerMoney[j];
        }
        for (short j = 0; j < 4; j++) {
          for (short k = 0; k < 4; k++) {
            packetInts[packetIntCount++] = stockHoldings[j][k];
          }
        }
        for (short j = 0; j < 4; j++) {
          packetInts[packetIntCount++] = stockPrices[j];
        }
        for (short j = 0; j < 4; j++) {
          packetInts[packetIntCount++] = playerLaps[j];
        }
        packetInts[packetIntCount++] = jackpot;

        game.sendBytes(PacketFactory.build(26, (byte) 12, ownSeat,
            packetArgCount, packetArgs, packetIntCount, packetInts));
      }

      // players in hospital skip their turn
      if (jailTurns[ownSeat] < 0) {
        break;
      }
      jailTurns[ownSeat]--;
      ownSeat = (byte) ((ownSeat + 1) % 4);
    } while (true);
    state = 0;
    refreshOwned();
    updateButtons();
    canSteal = true;
    repaint();
    if (pendingOffers[ownSeat] != null) {
      pendingOffers[ownSeat].adjustTricks();
    }
  }

  /**
   * Draws the whole view into the room's off-screen image and copies it to the screen in one step.
   * Later layers cover earlier ones: board, ownership, icons and pictures, badges, menu buttons,
   * tokens, prices, dialogs, player panels, winner box, options pop-up and finally the log pane.
   */
  @Override
  public final void paint(Graphics g) {
    game.offscreenGraphics.setColor(panelColor);
    game.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);


    Graphics locGraphics = game.offscreenGraphics;
    BBossPanel locPanel = this;
    locGraphics.setColor(Color.black);
    locGraphics.drawLine(0, 0, 356, 0);
    locGraphics.drawLine(0, 52, 356, 52);
    locGraphics.drawLine(0, 304, 356, 304);
    locGraphics.drawLine(0, 356, 356, 356);
    locGraphics.drawLine(0, 0, 0, 356);
    locGraphics.drawLine(52, 0, 52, 356);
    locGraphics.drawLine(304, 0, 304, 356);
    locGraphics.drawLine(356, 0, 356, 356);

    // Cell dividers every 28 pixels along the four sides.
    for (int loc_i = 52; loc_i < 300; loc_i += 28) {
      locGraphics.drawLine(loc_i, 0, loc_i, 52);
      locGraphics.drawLine(loc_i, 304, loc_i, 356);
      locGraphics.drawLine(0, loc_i, 52, loc_i);
      locGraphics.drawLine(304, loc_i, 356, loc_i);
    }

    Graphics graphics2 = locGraphics;
    BBossPanel panel2 = locPanel;

    for (byte j1 = 0; j1 < 40; j1++) {
      if (panel2.squareRects[j1] == null) {
        continue;
      }
      // Ownable squares of types 2, 3 and 4 are filled in the owner's colour; properties only get
      // a coloured strip on their inner edge.
      if (panel2.squareType[j1] == 2 || panel2.squareType[j1] == 3 || panel2.squareType[j1] == 4) {
        if (panel2.squareOwner[j1] >= 0) {
          graphics2.setColor(seatColors[panel2.squareOwner[j1]]);
          graphics2.fillRect(panel2.squareRects[j1].x, panel2.squareRects[j1].y,
              panel2.squareRects[j1].width, panel2.squareRects[j1].height);
        }
      } else if (panel2.squareType[j1] == 0) {
        if (j1 < 10) {
          panel2.drawPropertyCard(graphics2, j1, panel2.squareRects[j1].x - 1,
              panel2.squareRects[j1].y + panel2.squareRects[j1].height - 12,
              panel2.squareRects[j1].width + 1, 12);
        } else if (j1 < 20) {
          panel2.drawPropertyCard(graphics2, j1,
              panel2.squareRects[j1].x - 1, panel2.squareRects[j1].y - 1, 12,
              panel2.squareRects[j1].height + 1);
        } else if (j1 < 30) {
          panel2.drawPropertyCard(graphics2, j1, panel2.squareRects[j1].x - 1,
              panel2.squareRects[j1].y - 1, panel2.squareRects[j1].width + 1,
              13);
        } else {
          panel2.drawPropertyCard(graphics2, j1,
              panel2.squareRects[j1].x + panel2.squareRects[j1].width - 12,
              panel2.squareRects[j1].y - 1, 12, panel2.squareRects[j1].height + 1);
        }
      }
    }

    if (goIcon != null) {
      locGraphics.drawImage(goIcon, 10, 10, locPanel);
    }
    if (fateIcon != null) {
      // Regions of one image: an upright one for the top and bottom fate squares, and sideways
      // ones for the two side columns.
      locGraphics.drawImage(fateIcon, 250, 5, 274, 48, 0, 1, 24, 44, locPanel);
      locGraphics.drawImage(fateIcon, 307, 250, 350, 274, 24, 24, 67, 48, locPanel);
      locGraphics.drawImage(fateIcon, 82, 308, 106, 351, 0, 1, 24, 44, locPanel);
      locGraphics.drawImage(fateIcon, 7, 82, 49, 106, 24, 0, 67, 24, locPanel);
    }
    if (horseIcon != null) {
      locGraphics.drawImage(horseIcon, locPanel.squareRects[3].x + 6,
          locPanel.squareRects[3].y + 14, locPanel);
      locGraphics.drawImage(horseIcon, locPanel.squareRects[23].x + 6,
          locPanel.squareRects[23].y + 14, locPanel);
    }
    if (irdIcon != null) {
      locGraphics.drawImage(irdIcon,
          locPanel.squareRects[10].x + 13, locPanel.squareRects[10].y + 13, locPanel);
    }
    if (hospitalIcon != null) {
      locGraphics.drawImage(hospitalIcon,
          locPanel.squareRects[30].x + 18, locPanel.squareRects[30].y + 1, locPanel);
    }
    if (tramIcon != null) {
      locGraphics.drawImage(tramIcon, locPanel.squareRects[5].x,
          locPanel.squareRects[10].y + 1, locPanel);
    }
    if (mtrIcon != null) {
      locGraphics.drawImage(mtrIcon, locPanel.squareRects[15].x,
          locPanel.squareRects[15].y + 1, locPanel);
    }
    if (lrtIcon != null) {
      locGraphics.drawImage(lrtIcon, locPanel.squareRects[25].x + 2,
          locPanel.squareRects[25].y + 2, locPanel);
    }
    if (airportIcon != null) {
      locGraphics.drawImage(airportIcon,
          locPanel.squareRects[35].x + 3, locPanel.squareRects[35].y + 3,
          locPanel);
    }
    for (byte j1 = 0; j1 < 40; j1++) {
      if (panel2.squareImages[j1] == null) {
        continue;
      }
      // Property pictures are centred in the part of the cell left free by the 12-pixel strip;
      // other pictures in the whole cell.
      if (panel2.squareType[j1] == 0) {
        if (j1 < 10) {
          locGraphics.drawImage(panel2.squareImages[j1],
              panel2.squareRects[j1].x + (panel2.squareRects[j1].width - panel2.squareImages[j1].getWidth(panel2)) / 2,
              panel2.squareRects[j1].y
                  + ((panel2.squareRects[j1].height - 12) - panel2.squareImages[j1].getHeight(panel2)) / 2,
              panel2);
        } else if (j1 < 20) {
          locGraphics.drawImage(panel2.squareImages[j1],
              12 + panel2.squareRects[j1].x
                  + ((panel2.squareRects[j1].width - 12) - panel2.squareImages[j1].getWidth(panel2)) / 2,
              panel2.squareRects[j1].y + (panel2.squareRects[j1].height - panel2.squareImages[j1].getHeight(panel2)) / 2,
              panel2);
        } else if (j1 < 30) {
          locGraphics.drawImage(panel2.squareImages[j1],
              panel2.squareRects[j1].x + (panel2.squareRects[j1].width - panel2.squareImages[j1].getWidth(panel2)) / 2,
              12 + panel2.squareRects[j1].y
                  + ((panel2.squareRects[j1].height - 12) - panel2.squareImages[j1].getHeight(panel2)) / 2,
              panel2);
        } else {
          locGraphics.drawImage(panel2.squareImages[j1],
              panel2.squareRects[j1].x
                  + ((panel2.squareRects[j1].width - 12) - panel2.squareImages[j1].getWidth(panel2)) / 2,
              panel2.squareRects[j1].y + (panel2.squareRects[j1].height - panel2.squareImages[j1].getHeight(panel2)) / 2,
              panel2);
        }
      } else {
        locGraphics.drawImage(panel2.squareImages[j1],
            panel2.squareRects[j1].x + (panel2.squareRects[j1].width - panel2.squareImages[j1].getWidth(panel2)) / 2,
            panel2.squareRects[j1].y + (panel2.squareRects[j1].height - panel2.squareImages[j1].getHeight(panel2)) / 2,
            panel2);
      }
    }

    Graphics graphics3 = locGraphics;
    BBossPanel panel3 = locPanel;
    for (byte j1 = 0; j1 < 40; j1++) {
      if (panel3.squareRects[j1] == null) {
        continue;
      }
      // Badges use the same strip geometry as drawPropertyCard.
      if (j1 < 10) {
        panel3.drawPropertyBadge(
            graphics3, j1, panel3.squareRects[j1].x - 1,
            panel3.squareRects[j1].y + panel3.squareRects[j1].height - 12, panel3.squareRects[j1].width + 1,
            12);
      } else if (j1 < 20) {
        panel3.drawPropertyBadge(graphics3, j1,
            panel3.squareRects[j1].x - 1, panel3.squareRects[j1].y - 1, 12,
            panel3.squareRects[j1].height + 1);
      } else if (j1 < 30) {
        panel3.drawPropertyBadge(graphics3, j1, panel3.squareRects[j1].x - 1,
            panel3.squareRects[j1].y - 1, panel3.squareRects[j1].width + 1, 13);
      } else {
        panel3.drawPropertyBadge(graphics3, j1,
            panel3.squareRects[j1].x + panel3.squareRects[j1].width - 12,
            panel3.squareRects[j1].y - 1, 12, panel3.squareRects[j1].height + 1);
      }
    }

    Graphics graphics = game.offscreenGraphics;
    BBossPanel panel = this;
    GraphicsUtil.drawCenteredLabel(graphics, optionsButton, optionLabels[panel.langIndex], buttonFont,
        panel.optionsState == 0);
    // Menu buttons appear only on the main menu while input is enabled; roll and steal pass their
    // permission flags.
    if (panel.state == 0 && panel.canAct) {
      GraphicsUtil.drawCenteredLabel(graphics, rollButton, rollLabels[panel.langIndex], labelFont,
          panel.canRoll);
      GraphicsUtil.drawCenteredLabel(graphics, propertyButton, sellLoanLabels[panel.langIndex], labelFont, true);
      GraphicsUtil.drawCenteredLabel(graphics, tradeButton, tradeLabels[panel.langIndex], labelFont, true);
      GraphicsUtil.drawCenteredLabel(graphics, transferButton, transferLabels[panel.langIndex], labelFont, true);
      GraphicsUtil.drawCenteredLabel(graphics, stealButton, stealLabels[panel.langIndex], labelFont,
          panel.canSteal);
      GraphicsUtil.drawCenteredLabel(graphics, burnButton, burnLabels[panel.langIndex], labelFont, true);
    }
    graphics = game.offscreenGraphics;
    BBossPanel panel4 = this;
    if (playerIcons != null) {
      for (byte loc_i = 0; loc_i < 4; loc_i++) {
        int x, y;
        // Around a cell's centre the four 13 × 16 tokens take one quarter each: seat 0 top-left, 1
        // top-right, 2 bottom-left, 3 bottom-right.
        if (panel4.tokenPos[loc_i] != 30) {
          x = panel4.squareRects[(panel4.tokenPos[loc_i])].x
              + panel4.squareRects[(panel4.tokenPos[loc_i])].width / 2;
          y = panel4.squareRects[(panel4.tokenPos[loc_i])].y
              + panel4.squareRects[(panel4.tokenPos[loc_i])].height / 2;
          if (loc_i == 0) {
            x -= 13;
            y -= 16;
          } else if (loc_i == 1) {
            y -= 16;
          } else if (loc_i == 2) {
            x -= 13;
          }
        } else {
          // the hospital square: visitors and patients are placed apart
          x = panel4.squareRects[(panel4.tokenPos[loc_i])].x + 2;
          y = panel4.squareRects[(panel4.tokenPos[loc_i])].y + 1;
          // Free seats stand along the left edge and bottom of the cell, while patients fill a
          // two-by-two block at the top right.
          if (panel4.jailTurns[loc_i] < 0) {
            if (loc_i == 1) {
              y += 16 + 1;
            } else if (loc_i == 2) {
              x += 20;
              y += 17 + 17;
            } else if (loc_i == 3) {
              x += 20 - 5 + 20;
              y += 17 + 17;
            }
          } else {
            if (loc_i == 0) {
              x += 20 - 5;
            } else if (loc_i == 1) {
              x += 20 - 5 + 20;
            } else if (loc_i == 2) {
              x += 20 - 5;
              y += 17;
            } else if (loc_i == 3) {
              x += 20 - 5 + 20;
              y += 17;
            }
          }
        }

        // Token sprites sit side by side in seat order, 13 pixels each.
        graphics.drawImage(panel4.playerIcons, x, y, x + 13, y + 16, 13 * loc_i, 0, 13 * (loc_i + 1),
            16, panel4);
      }
    }

    Graphics g_1 = game.offscreenGraphics;
    BBossPanel panel_1 = this;
    g_1.setColor(Color.black);
    g_1.setFont(labelFont);
    g_1.drawString(horseJackpotLabels[panel_1.langIndex] + ":" + Integer.toString(panel_1.jackpot), 363, 285);
    g_1.setFont(tinyFont);
    g_1.drawString(sectorNames[0][panel_1.langIndex] + ":$" + panel_1.stockPrices[0], 363, 305);
    g_1.drawString(sectorNames[1][panel_1.langIndex] + ":$" + panel_1.stockPrices[1], 423, 305);
    g_1.drawString(sectorNames[2][panel_1.langIndex] + ":$" + panel_1.stockPrices[2], 363, 320);
    g_1.drawString(sectorNames[3][panel_1.langIndex] + ":$" + panel_1.stockPrices[3], 423, 320);

    game.offscreenGraphics.setFont(labelFont);
    drawSellDialog(game.offscreenGraphics);
    drawTradeDialog(game.offscreenGraphics);
    drawTransferDialog(game.offscreenGraphics);
    drawStealDialog(game.offscreenGraphics);
    drawBidDialog(game.offscreenGraphics);
    drawOwnerBox(game.offscreenGraphics, buyTarget, dialogX, dialogY);
    drawDice(game.offscreenGraphics);

    Graphics graphics4 = game.offscreenGraphics;
    BBossPanel panel5 = this;
    // The buy question and its buttons sit over the price card drawn by drawOwnerBox.
    if (panel5.state == 2) {
      graphics4.setColor(Color.black);
      graphics4.drawString(buyQuestions[panel5.langIndex], 65, 265);
      GraphicsUtil.drawCenteredLabel(graphics4, buyButton, buyLabels[panel5.langIndex], labelFont, true);
      GraphicsUtil.drawCenteredLabel(graphics4, noBuyButton, noBuyLabels[panel5.langIndex], labelFont, true);
    }
    drawFateCard(game.offscreenGraphics, dialogX, dialogY);

    Graphics graphics5 = game.offscreenGraphics;
    int loc_x = dialogX, loc_y = dialogY;
    Graphics betGraphics = graphics5;
    int x = loc_x;
    int y = loc_y;
    BBossPanel panel7 = this;
    if (panel7.state == 5) {
      betGraphics.setColor(Color.black);
      betGraphics.fillRect(x, y, 230, 150);
      betGraphics.setColor(Color.white);
      betGraphics.setFont(labelFont);
      betGraphics.drawString(betWarnings[panel7.langIndex], x + 10, y + 20);
      betGraphics.setFont(labelFont);
      betGraphics.drawString(betQuestions[panel7.langIndex], x + 10, y + 40);
      GraphicsUtil.drawCenteredLabel(betGraphics, betYesButton, okLabels[panel7.langIndex], labelFont, true);
      GraphicsUtil.drawCenteredLabel(betGraphics, betNoButton, quitLabels[panel7.langIndex], labelFont, true);
    }
    drawPlayerPanels(game.offscreenGraphics);

    Graphics graphics6 = game.offscreenGraphics;
    BBossPanel panel8 = this;
    if (winner != -1) {
      graphics6.setColor(Color.black);
      graphics6.drawRect(100, 120, 150, 80);

      graphics6.setFont(titleFont);
      graphics6.setColor(seatColors[panel8.winner]);
      graphics6.drawString(panel8.getSeatName(panel8.winner), 105, 150);
      graphics6.setColor(Color.black);
      graphics6.drawString(bigBossLabels[panel8.langIndex], 105, 180);
    }

    Graphics g_2 = game.offscreenGraphics;
    int loc_x_1 = dialogX, loc_y_1 = dialogY;
    int x1 = loc_x_1;
    int y1 = loc_y_1;
    BBossPanel panel10 = this;
    if (panel10.optionsState == 1) {
      g_2.setFont(labelFont);
      g_2.setColor(Color.black);
      g_2.fillRect(x1, y1, 230, 200);
      g_2.setColor(Color.white);
      g_2.drawRect(x1 + 2, y1 + 2, 225, 195);
      g_2.setColor(Color.lightGray);
      g_2.fill3DRect(x1 + 4, y1 + 4, 222, 22, true);
      g_2.setColor(Color.black);
      g_2.drawString(optionLabels[panel10.langIndex], x1 + 10, y1 + 20);
      g_2.setColor(Color.white);
      g_2.drawString(languageLabels[panel10.langIndex] + ":", x1 + 10, y1 + 45);
      g_2.drawString(englishLabels[0], x1 + 72, y1 + 45);
      g_2.drawString(chineseLabels[1], x1 + 130, y1 + 45);
      if (panel10.languageChoice == 0) {
        g_2.drawLine(langEnglishBox.x, langEnglishBox.y + langEnglishBox.height,
            langEnglishBox.x + langEnglishBox.width,
            langEnglishBox.y + langEnglishBox.height);
      } else {
        g_2.drawLine(langChineseBox.x, langChineseBox.y + langChineseBox.height,
            langChineseBox.x + langChineseBox.width,
            langChineseBox.y + langChineseBox.height);
      }
      GraphicsUtil.drawCenteredLabel(g_2, optionOkButton, okLabels[panel10.langIndex], buttonFont,
          true);
      GraphicsUtil.drawCenteredLabel(g_2, optionQuitButton, quitLabels[panel10.langIndex], buttonFont,
          true);
    }

    // The log pane is painted into a fresh image and copied in, because the off-screen image
    // covers the whole panel, pane included, when it is copied to the screen.
    if (logScroll != null) {
      BufferedImage bufferedImage = new BufferedImage(
          logScroll.getBounds().width,
          logScroll.getBounds().height,
          BufferedImage.TYPE_INT_RGB);

      Graphics2D bufferedGraphics = bufferedImage.createGraphics();
      logScroll.paint(bufferedGraphics);
      game.offscreenGraphics.drawImage(bufferedImage, logScroll.getBounds().x, logScroll.getBounds().y, this);
    }

    g.drawImage(game.logStream, 0, 0, this);
  }


  /**
   * Draws the burn money dialog (state 9): the three other seats with the selected one in red,
   * both burn amounts, and a slider of 11 ticks 22 pixels apart with a marker at sliderValue.
   */
  private void drawBidDialog(Graphics g) {

    if (state != 9) {
      return;
    }
    g.setFont(labelFont);
    g.setColor(Color.white);
    g.drawString(burnLabels[langIndex], 59, 110);
    g.setColor(Color.black);
    g.drawString(burnLabels[langIndex], 60, 111);

    g.setFont(tinyFont);

    for (byte loc_i = 1; loc_i < 4; loc_i++) {
      drawDieAt(g, (currentPlayer + loc_i) % 4, 56 + (loc_i - 1) * 85, 115);
      if ((currentPlayer + loc_i) % 4 == selectedSeat) {
        g.setColor(Color.red);
      } else {
        g.setColor(Color.black);
      }
      g.drawString(getSeatName((byte) ((currentPlayer + loc_i) % 4)), 70 + (loc_i - 1) * 85, 130);
    }

    g.setColor(Color.black);
    g.drawString(myMoneyLabels[langIndex] + ": $" + dealAmounts[0], 60, 150);
    g.drawString(getSeatName(selectedSeat) + moneySuffix[langIndex] + ": $" + dealAmounts[1], 60, 170);

    g.setColor(Color.white);
    g.drawLine(sliderX, sliderY, sliderX + sliderStep * 10, sliderY);
    for (byte loc_i = 0; loc_i < 11; loc_i++) {
      g.drawLine(sliderX + sliderStep * loc_i, sliderY - 3, sliderX + sliderStep * loc_i, sliderY + 3);
    }
    for (byte loc_i = 0; loc_i < 10; loc_i++) {
      g.drawString(Integer.toString(loc_i), sliderX + sliderStep * loc_i - 3, sliderY + 16);
    }
    g.drawString("10", sliderX + 10 * sliderStep - 6, sliderY + 16);

    g.setColor(Color.black);
    // Each slider element is drawn twice, white and then black one pixel lower right, for a raised
    // look.
    g.drawLine(sliderX + 1, sliderY + 1, sliderX + sliderStep * 10 + 1, sliderY + 1);
    for (byte loc_i = 0; loc_i < 11; loc_i++) {
      g.drawLine(sliderX + sliderStep * loc_i + 1, sliderY - 2, sliderX + sliderStep * loc_i + 1, sliderY + 4);
    }
    for (byte loc_i = 0; loc_i < 10; loc_i++) {
      g.drawString(Integer.toString(loc_i), sliderX + sliderStep * loc_i - 2, sliderY + 17);
    }
    g.drawString("10", sliderX + 10 * sliderStep - 5, sliderY + 17);

    if (sliderMarker.npoints == 0) {
      sliderMarker.addPoint(sliderX - 3 + sliderValue * sliderStep, sliderY - 3);
      sliderMarker.addPoint(sliderX - 3 + sliderValue * sliderStep + 6, sliderY - 3);
      sliderMarker.addPoint(sliderX - 3 + sliderValue * sliderStep + 6, sliderY - 3 + 6);
      sliderMarker.addPoint(sliderX - 3 + sliderValue * sliderStep + 3, sliderY - 3 + 9);
      sliderMarker.addPoint(sliderX - 3 + sliderValue * sliderStep, sliderY - 3 + 6);
    } else {
      sliderMarker.xpoints[0] = sliderX - 3 + sliderValue * sliderStep;
      sliderMarker.ypoints[0] = sliderY - 3;
      sliderMarker.xpoints[1] = sliderX - 3 + sliderValue * sliderStep + 6;
      sliderMarker.ypoints[1] = sliderY - 3;
      sliderMarker.xpoints[2] = sliderX - 3 + sliderValue * sliderStep + 6;
      sliderMarker.ypoints[2] = sliderY - 3 + 6;
      sliderMarker.xpoints[3] = sliderX - 3 + sliderValue * sliderStep + 3;
      sliderMarker.ypoints[3] = sliderY - 3 + 9;
      sliderMarker.xpoints[4] = sliderX - 3 + sliderValue * sliderStep;
      sliderMarker.ypoints[4] = sliderY - 3 + 6;
    }

    // The marker is shifted up-left for a white highlight, then back for its grey body and black
    // edge, so it ends where it started.
    sliderMarker.translate(-1, -1);
    g.setColor(Color.white);
    g.fillPolygon(sliderMarker);

    sliderMarker.translate(1, 1);
    g.setColor(Color.lightGray);
    g.fillPolygon(sliderMarker);
    g.setColor(Color.black);
    g.drawPolygon(sliderMarker);

    GraphicsUtil.drawCenteredLabel(g, optionOkButton, okLabels[langIndex], buttonFont, true);
    GraphicsUtil.drawCenteredLabel(g, optionQuitButton, quitLabels[langIndex], buttonFont, true);
  }

  /**
   * value picks a 40-pixel frame from the dice strip, face 0 being the first frame.
   */
  private void drawDie(Graphics g, byte value, int x, int y) {
    if (diceImages == null) {
      return;
    }
    g.drawImage(diceImages, x, y, x + 40, y + 40, 40 * value, 0, 40 * (value + 1), 40, this);
  }

  /**
   * Draws the fate card this client holds; the move card puts the target name between its two
   * lines.
   */
  private void drawFateCard(Graphics g, int x, int y) {
    if (fateType < 0) {
      return;
    }
    g.setColor(Color.black);
    g.fillRect(x, y, 230, 150);
    g.setColor(Color.white);
    g.setFont(titleFont);


    g.drawString(fateTitles[langIndex], x + 90, y + 20);

    g.setFont(labelFont);
    if (fateType == 1) {
      g.drawString(fateTexts[fateType][langIndex][0] + squareNames[fateTarget][langIndex] + ", ", x + 10, y + 40);
      g.drawString(fateTexts[fateType][langIndex][1], x + 10, y + 40 + 15);
    } else {
      for (byte loc_i = 0; loc_i < fateTexts[fateType][langIndex].length; loc_i++) {
        g.drawString(fateTexts[fateType][langIndex][loc_i], x + 10, y + 40 + loc_i * 15);
      }
    }
    GraphicsUtil.drawCenteredLabel(g, fateOkButton, okLabels[langIndex], labelFont, true);
  }

  /**
   * Price card for an ownable square: owner token, home, loan and star marks, then land, build and
   * loan prices on the left and the rent table on the right. Properties list rent columns 3 to 8,
   * transport columns 4 to 7 by number owned, and services their two dice multipliers.
   */
  private void drawOwnerBox(Graphics g,
      byte square,
      int x, int y
  ) {
    if (square < 0 || square >= 40) {
      return;
    } else if (!(squareType[square] == 0 || squareType[square] == 2 || squareType[square] == 4)) {
      return;
    }
    g.setFont(labelFont);

    g.setColor(Color.black);
    g.fillRect(x, y, 230, 150);
    g.setColor(Color.white);
    g.drawRect(x + 2, y + 2, 225, 145);
    g.setColor(Color.lightGray);
    g.fill3DRect(x + 4, y + 4, 222, 22, true);

    g.setColor(Color.black);
    g.drawString(squareNames[square][langIndex], x + 10, y + 20);
    if (squareOwner[square] >= 0) {
      g.drawImage(playerIcons, x + 100, y + 8, x + 100 + 13, y + 8 + 16, 13 * squareOwner[square], 0,
          13 * (squareOwner[square] + 1), 16, this);
      if (squareHome[square]) {
        g.drawImage(homeIcon, x + 117, y + 5, 19, 19, this);
      }
      if (squareLoanTaken[square] >= 0) {
        g.drawImage(lockIcon,
            x + 140, y + 6, this);
        g.drawString(Integer.toString(squareLoanTaken[square]), x + 160, y + 20);
      }
      if (squareType[square] == 0) {
        g.drawImage(starIcon,
            x + 190, y + 5, this);
        g.drawString(Integer.toString(squareLevel[square]), x + 213, y + 20);
      }
    }

    g.setColor(Color.white);

    g.drawString(landPriceLabels[langIndex], x + 10, y + 40);
    g.drawString(Integer.toString(squarePrices[square][0]), x + 80, y + 40);
    g.drawString(builtCostLabels[langIndex], x + 10, y + 55);
    if (squareType[square] == 0) {
      g.drawString(Integer.toString(squarePrices[square][1]), x + 80, y + 55);
    } else {
      g.drawString("N/A", x + 80, y + 55);
    }

    g.drawString(loanLabels[langIndex], x + 10, y + 70);
    g.drawString(Integer.toString(squarePrices[square][2]), x + 80, y + 70);
    g.drawLine(x + 115, y + 28, x + 115, y + 130);
    if (squareType[square] == 4) {
      g.drawString(serviceFeeLabels[langIndex], x + 150, y + 40);
    } else {
      g.drawString(rentLabels[langIndex], x + 160, y + 40);
    }

    if (squareType[square] == 0) {
      g.drawString(landOnlyLabels[langIndex], x + 120, y + 55);
      g.drawString(Integer.toString(squarePrices[square][3]), x + 190, y + 55);
      for (byte loc_j = 1; loc_j < 6; loc_j++) {
        g.drawString(levelNames[loc_j][langIndex] + " " + starLabels[langIndex], x + 120, y + 55 + loc_j * 15);
        g.drawString(Integer.toString(squarePrices[square][loc_j + 3]), x + 190, y + 55 + loc_j * 15);
      }

    } else if (squareType[square] == 2) {
      g.drawString(transportLabels[langIndex], x + 120, y + 55);
      for (byte loc_j = 1; loc_j < 5; loc_j++) {
        g.drawString(levelNames[loc_j][langIndex] + typeSuffix[langIndex], x + 120, y + 55 + loc_j * 15);
        g.drawString(Integer.toString(squarePrices[square][loc_j + 3]), x + 190, y + 55 + loc_j * 15);
      }
    } else if (squareType[square] == 4) {
      g.drawString(holdOneLabels[langIndex], x + 120, y + 60);
      g.drawString(
          diceMultLabels[langIndex]
              + Integer.toString(squarePrices[square][3]),
          x + 160, y + 75);
      g.drawString(holdTwoLabels[langIndex], x + 120, y + 95);
      g.drawString(
          diceMultLabels[langIndex]
              + Integer.toString(squarePrices[square][4]),
          x + 160, y + 110);
    }


  }

  /**
   * Marks on an owned square's strip: a lock for a loan, the home icon, and the star count in the
   * far corner for properties.
   */
  private void drawPropertyBadge(Graphics g, byte square, int x, int y, int width, int height) {
    if (!(squareType[square] == 0 || squareType[square] == 2 || squareType[square] == 4)) {
      return;
    }
    if (squareOwner[square] >= 0) {
      if (squareLoanTaken[square] >= 0 && lockIcon != null) {
        g.drawImage(lockIcon, x + 1, y + 1, 11, 11, this);
      }
      if (squareType[square] == 0) {
        if (squareHome[square] && homeIcon != null) {
          g.drawImage(homeIcon, x + 1, y + 1, 11, 11, this);
        }
        g.setColor(Color.black);
        g.setFont(labelFont);
        g.drawString(Integer.toString(squareLevel[square]), x + width - 9, y + height - 1);
      }
    }
  }

  /**
   * Fills the property strip in the owner's colour and outlines it.
   */
  private void drawPropertyCard(Graphics g, byte square, int x, int y,
      int width, int height) {
    if (!(squareType[square] == 0 || squareType[square] == 2 || squareType[square] == 4)) {
      return;
    }
    if (squareOwner[square] >= 0) {
      g.setColor(seatColors[squareOwner[square]]);
      g.fillRect(x, y, width, height);
    }
    g.setColor(Color.black);
    g.drawRect(x, y, width, height);

  }

  /**
   * Right-hand column, 60 pixels per seat: avatar or a crossed box for an empty seat, token, name
   * (highlighted for the turn seat), bankrupt mark, cash in red when negative, remaining hospital
   * turns and shares per sector.
   */
  private void drawPlayerPanels(Graphics g) {
    if (game.currentPlayer.table == null) {
      return;
    }
    for (byte loc_i = 0; loc_i < 4; loc_i++) {
      g.setColor(Color.lightGray);
      g.fill3DRect(360, loc_i * 60, 140, 60, true);
      if (game.currentPlayer.table.players[loc_i] != null) {
        g.drawImage(Assets.suitImages[game.currentPlayer.table.players[loc_i].imageIndex], 365, 5 + loc_i * 60, 40, 50,
            this);
      } else {
        GraphicsUtil.drawCrossedBox(g, 365, 5 + loc_i * 60, 40, 50);
      }
      if (playerIcons != null) {
        g.drawImage(playerIcons, 405, 2 + loc_i * 60, 418, 2 + loc_i * 60 + 16, 13 * loc_i, 0, 13 * (loc_i + 1),
            16, this);
      }

      g.setColor(loc_i == ownSeat ? Color.white : Color.black);
      g.fill3DRect(420, 5 + loc_i * 60, 60, 12, loc_i == ownSeat);
      g.setColor(loc_i == ownSeat ? Color.red : Color.white);
      g.setFont(smallFont);
      g.drawString(getSeatName(loc_i), 422, 15 + loc_i * 60);

      if (bankrupt[loc_i] == 1) {
        g.drawImage(bankruptIcon, 482, 3 + loc_i * 60, this);
      }
      if (playerMoney[loc_i] >= 0) {
        g.setColor(Color.black);
      } else {
        g.setColor(Color.red);
      }
      g.drawString("$" + Integer.toString(playerMoney[loc_i]), 410, 30 + loc_i * 60);

      if (jailTurns[loc_i] >= 0) {
        if (hospitalIcon != null) {
          g.drawImage(hospitalIcon, 455, 18 + loc_i * 60, 470, 18 + loc_i * 60 + 15, 5, 5, 26, 26, this);
        }
        g.setFont(buttonFont);
        // jailTurns reaches 0 on the last skipped turn, so one is added to show the turns still to
        // miss.
        g.drawString(Integer.toString(jailTurns[loc_i] + 1), 475, 31 + loc_i * 60);
      }

      g.setColor(Color.black);
      g.setFont(smallFont);

      g.drawString(sectorNames[0][langIndex] + ":" + stockHoldings[loc_i][0], 408, 46 + loc_i * 60);
      g.drawString(sectorNames[1][langIndex] + ":" + stockHoldings[loc_i][1], 450, 46 + loc_i * 60);
      g.drawString(sectorNames[2][langIndex] + ":" + stockHoldings[loc_i][2], 408, 56 + loc_i * 60);
      g.drawString(sectorNames[3][langIndex] + ":" + stockHoldings[loc_i][3], 450, 56 + loc_i * 60);

    }
  }

  /**
   * Draws the token of seat index at x; the row is fixed at y 115, where all three dialogs that
   * use it place it.
   */
  private void drawDieAt(Graphics g,
      int index, int x, int y) {
    g.drawImage(playerIcons,
        x, 115, x + 13,
        115 + 16, 13 * index, 0, 13 * (index + 1), 16, this);

  }

  /**
   * Shows the last roll; negative faces are skipped.
   */
  private void drawDice(Graphics g) {

    for (byte j = 0; j < 2; j++) {
      if (diceValues[j] >= 0) {
        drawDie(g,
            diceValues[j],
            diceSlots[j].x, diceSlots[j].y
        );
      }
    }
  }



  /**
   * Sell/loan table (state 3), not drawn in partner mode. Ten rows from scrollOffset each show the
   * name (English cut to 10 characters), the land price, Sold or the home icon, the loan value or
   * a lock, build cost and stars for properties, and the row's net cash.
   */
  private void drawSellDialog(Graphics g) {
    if (state != 3) {
      return;
    }
    if (partnerMode) {
      return;
    }
    g.setColor(Color.black);

    g.drawRect(propertyDialog.x, propertyDialog.y, propertyDialog.width, propertyDialog.height);
    g.drawLine(colSell, propertyDialog.y, colSell, dialogCorner.y);
    g.drawLine(colLoan, propertyDialog.y, colLoan, dialogCorner.y);
    g.drawLine(colWo, propertyDialog.y, colWo, dialogCorner.y);
    g.drawLine(colStar, propertyDialog.y, colStar, dialogCorner.y);
    g.drawLine(colTotal, propertyDialog.y, colTotal, dialogCorner.y);
    for (byte loc_i = 1; loc_i < 11; loc_i++) {
      g.drawLine(propertyDialog.x, propertyDialog.y + loc_i * 13, dialogCorner.x, propertyDialog.y + loc_i * 13);
    }
    g.setFont(tinyFont);

    g.drawString(propertyLabels[langIndex], propertyDialog.x + 2, propertyDialog.y + 11);
    g.drawString(sellLabels[langIndex], colSell + 2, propertyDialog.y + 11);
    g.drawString(loanLabels[langIndex], colLoan + 2, propertyDialog.y + 11);
    g.drawString(woLabels[langIndex], colWo + 2, propertyDialog.y + 11);
    g.drawString(starLabels[langIndex], colStar + 2, propertyDialog.y + 11);
    g.drawString(totalLabels[langIndex], colTotal + 2, propertyDialog.y + 11);

    int row = propertyDialog.y + 11;
    for (byte loc_i = scrollOffset; loc_i < scrollOffset + 10 && loc_i < ownedCount; loc_i++) {
      row += 13;
      if (langIndex == 0) {
        g.drawString(
            squareNames[(listSquares[loc_i])][langIndex]
                .substring(0, (squareNames[(listSquares[loc_i])][langIndex].length() > 10 ? 10
                    : squareNames[(listSquares[loc_i])][langIndex].length())),
            propertyDialog.x + 2, row);
      } else {
        g.drawString(squareNames[listSquares[loc_i]][langIndex],
            propertyDialog.x + 2, row);
      }
      if (squareHome[(listSquares[loc_i])]) {
        g.drawImage(homeIcon, colSell + 6, row - 10, 13, 12, this);
      } else if (listSold[loc_i]) {
        g.drawString("Sold", colSell + 2, row);
      } else {
        g.drawString(
            Integer.toString(squarePrices[(listSquares[loc_i])][0]),
            colSell + 2, row);
      }
      if (listLoaned[loc_i]) {
        g.drawImage(lockIcon, colLoan + 6, row - 10, 13, 12, this);
      } else {
        g.drawString(Integer.toString(squarePrices[(listSquares[loc_i])][2]), colLoan + 2, row);
      }
      if (squareType[listSquares[loc_i]] == 0) {
        g.drawString(Integer.toString(squarePrices[listSquares[loc_i]][1]), colWo + 2, row);
        g.drawString(Integer.toString(listLevels[loc_i]), colStar + 2, row);
      } else {
        g.drawString("--", colWo + 3 + 2, row);
        g.drawString("--", colStar + 3 + 2, row);
      }
      g.drawString(Integer.toString(listProfit[loc_i]), colTotal + 2, row);
    }

    if (scrollOffset > 0) {
      g.setColor(Color.lightGray);
      g.fill3DRect(scrollUpButton.x, scrollUpButton.y, scrollUpButton.width,
          scrollUpButton.height, true);
      g.drawImage(upArrowIcon,
          scrollUpButton.x + 2, scrollUpButton.y + 4, this);
      g.setColor(Color.black);
    }
    if (scrollOffset + 10 < ownedCount) {
      g.setColor(Color.lightGray);
      g.fill3DRect(scrollDownButton.x, scrollDownButton.y, scrollDownButton.width,
          scrollDownButton.height, true);
      g.drawImage(downArrowIcon,
          scrollDownButton.x + 2, scrollDownButton.y + 4, this);
      g.setColor(Color.black);
    }

    // calcDividend here also refreshes canSellOk just before the OK button is drawn.
    g.drawString(assetValueLabels[langIndex] + ": "
        + Integer.toString(getAssetValue(currentPlayer)),
        propertyDialog.x + 1, dialogCorner.y + 15);
    g.drawString(totalLabels[langIndex] + ": "
        + Integer.toString(calcDividend()),
        propertyDialog.x + 190, dialogCorner.y + 15);
    GraphicsUtil.drawCenteredLabel(g, okButton, okLabels[langIndex], buttonFont, canSellOk);
    GraphicsUtil.drawCenteredLabel(g, quitButton, quitLabels[langIndex], buttonFont, canQuitSell);
    GraphicsUtil.drawCenteredLabel(g, clearButton, clearLabels[langIndex], buttonFont, true);
  }

  /**
   * Steal dialog (state 8): target seats, the amount with its arrows and step choices (the current
   * one in black) and a warning box.
   */
  private void drawStealDialog(Graphics g) {
    if (state != 8) {
      return;
    }
    g.setFont(labelFont);
    g.setColor(Color.white);
    g.drawString(stealLabels[langIndex], 59, 110);
    g.setColor(Color.black);
    g.drawString(stealLabels[langIndex], 60, 111);
    g.setFont(tinyFont);
    for (byte loc_i = 1; loc_i < 4; loc_i++) {
      drawDieAt(g, (currentPlayer + loc_i) % 4, 56 + (loc_i - 1) * 85, 115);
      if ((currentPlayer + loc_i) % 4 == selectedSeat) {
        g.setColor(Color.red);
      } else {
        g.setColor(Color.black);
      }
      g.drawString(getSeatName((byte) ((currentPlayer + loc_i) % 4)), 70 + (loc_i - 1) * 85, 130);
    }

    g.setColor(Color.black);
    g.drawString("$" + amountEntered, 65, 146);

    g.drawImage(buttonUpIcon, 100, 132, this);
    g.drawImage(buttonDownIcon, 100, 142, this);

    if (amountStep == 1) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x1", 120, 146);
    if (amountStep == 10) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x10", 150, 146);
    if (amountStep == 100) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x100", 180, 146);

    if (amountStep == 1000) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x1000", 210, 146);

    g.setColor(Color.black);
    g.fillRect(60, 160, 238, 60);
    g.setColor(Color.white);
    g.setFont(labelFont);
    for (byte loc_i = 0; loc_i < stealWarnings[langIndex].length; loc_i++) {
      g.drawString(stealWarnings[langIndex][loc_i], 65, 175 + loc_i * 15);
    }
    GraphicsUtil.drawCenteredLabel(g, okButton, okLabels[langIndex], buttonFont, confirmReady);
    GraphicsUtil.drawCenteredLabel(g, quitButton, quitLabels[langIndex], buttonFont, true);
    GraphicsUtil.drawCenteredLabel(g, clearButton, clearLabels[langIndex], buttonFont, true);
  }

  /**
   * Trade dialog (state 6): per sector the buy and sell price of one share, holdings, the planned
   * buy or sell count and its cost; the current step is boxed.
   */
  private void drawTradeDialog(Graphics g) {
    if (state != 6) {
      return;
    }

    g.setColor(Color.black);
    g.setFont(titleFont);
    g.drawString(tradeLabels[langIndex], 120, 120);
    g.setFont(tinyFont);
    g.drawLine(55, 130, 280, 130);
    g.drawString(stockLabels[langIndex], 60, 145);
    g.drawString(buySellLabels[langIndex], 95, 145);
    g.drawString(holdLabels[langIndex], 140, 145);
    g.drawString(buyStockLabels[langIndex], 178, 145);
    g.drawString(sellStockLabels[langIndex], 210, 145);
    g.drawLine(55, 147, 280, 147);
    for (byte loc_i = 0; loc_i < 4; loc_i++) {
      int loc_y = 160 + loc_i * 15;
      g.setColor(Color.black);
      g.drawString(sectorNames[loc_i][langIndex], 60, loc_y);
      // Example: at price 10 this shows 11/9.
      g.drawString(
          Integer.toString(stockPrices[loc_i] + calcPriceChange(stockPrices[loc_i], 1)) + "/"
              + Integer.toString(stockPrices[loc_i] + calcPriceChange(stockPrices[loc_i], -1)),
          95, loc_y);
      g.drawString(
          Integer.toString(stockHoldings[currentPlayer][loc_i]),
          140,
          loc_y);
      if (tradeDeltas[loc_i] >= 0) {
        g.drawString(Integer.toString(tradeDeltas[loc_i]), 178 + 2, loc_y);
      } else {
        g.drawString(Integer.toString(-tradeDeltas[loc_i]), 210 + 2, loc_y);
      }
      g.drawString(Integer.toString(tradeDeltas[loc_i]
          * (stockPrices[loc_i]
              + calcPriceChange(stockPrices[loc_i], tradeDeltas[loc_i]))),
          245, loc_y);
      g.drawLine(55, loc_y + 2, 280, loc_y + 2);
      g.setColor(Color.lightGray);
      g.draw3DRect(178, loc_y - 10, 30, 11, true);
      g.draw3DRect(210, loc_y - 10, 30, 11, true);
    }
    g.setColor(Color.black);
    g.drawString("Total:", 200, 220);
    g.drawString(
        "$" + Integer.toString(tradeTotal),
        245, 220);
    g.drawString("1", 80, tradeStepButtons[0].y + 10);
    g.drawString("10", 110, tradeStepButtons[0].y + 10);
    g.drawString("100", 140, tradeStepButtons[0].y + 10);
    // Maps the step 1, 10 or 100 to its selector box.
    int loc_i = tradeStep == 1 ? 0 : tradeStep == 10 ? 1 : 2;
    g.drawRect(tradeStepButtons[loc_i].x, tradeStepButtons[loc_i].y, tradeStepButtons[loc_i].width,
        tradeStepButtons[loc_i].height);
    GraphicsUtil.drawCenteredLabel(g, okButton, okLabels[langIndex], buttonFont, tradeReady);
    GraphicsUtil.drawCenteredLabel(g, quitButton, quitLabels[langIndex], buttonFont, true);
    GraphicsUtil.drawCenteredLabel(g, clearButton, clearLabels[langIndex], buttonFont, true);
  }

  /**
   * Transfer dialog (state 7): target seats, cash amount controls and a three-column grid of
   * offered squares, ticked ones in red.
   */
  private void drawTransferDialog(Graphics g) {
    if (state != 7) {
      return;
    }
    g.setFont(labelFont);
    g.setColor(Color.white);
    g.drawString(transferLabels[langIndex] + toLabels[langIndex], 59, 110);
    g.setColor(Color.black);
    g.drawString(transferLabels[langIndex] + toLabels[langIndex], 60, 111);
    g.setFont(tinyFont);

    for (byte loc_i = 1; loc_i < 4; loc_i++) {
      drawDieAt(g, (currentPlayer + loc_i) % 4, 56 + (loc_i - 1) * 85, 115);
      if ((currentPlayer + loc_i) % 4 == selectedSeat) {
        g.setColor(Color.red);
      } else {
        g.setColor(Color.black);
      }
      g.drawString(getSeatName((byte) ((currentPlayer + loc_i) % 4)), 70 + (loc_i - 1) * 85, 130);
    }

    g.setColor(Color.black);
    g.drawString("$" + amountEntered, 65, 146);
    g.drawImage(buttonUpIcon, 100, 132, this);
    g.drawImage(buttonDownIcon, 100, 142, this);

    if (amountStep == 1) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x1", 120, 146);
    if (amountStep == 10) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x10", 150, 146);
    if (amountStep == 100) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x100", 180, 146);

    if (amountStep == 1000) {
      g.setColor(Color.black);
    } else {
      g.setColor(Color.white);
    }
    g.drawString("x1000", 210, 146);

    for (byte loc_i = 0; loc_i < offerCount; loc_i++) {
      g.setColor(Color.lightGray);
      // Grid cell i sits in column i % 3 (76 pixels wide) and row i / 3 (16 pixels high); cell 4
      // is at x 141, y 171.
      g.draw3DRect(65 + loc_i % 3 * 76, 155 + ((loc_i / 3) << 4), 75, 15, true);
      g.setColor(offerChecked[loc_i] ? Color.red : Color.black);
      g.drawString(squareNames[(offerSquares[loc_i])][langIndex], 68 + loc_i % 3 * 76, 168 + ((loc_i / 3) << 4));
    }

    g.setColor(Color.black);
    GraphicsUtil.drawCenteredLabel(g, okButton, okLabels[langIndex], buttonFont, confirmReady);
    GraphicsUtil.drawCenteredLabel(g, quitButton, quitLabels[langIndex], buttonFont, true);
    GraphicsUtil.drawCenteredLabel(g, clearButton, clearLabels[langIndex], buttonFont, true);
  }


  /**
   * Applies a fate card on every client and returns the card number.
   */
  private byte applyCard(byte seat, byte card) {
    switch (card) {
      case 0:
        // The seat equal to ownSeat gains 300 and the other three pay 100 each.
        for (byte j1 = 0; j1 < 4; j1++) {
          if (j1 != ownSeat) {
            playerMoney[j1] -= 100;
          } else {
            playerMoney[j1] += 300;
          }
        }
        appendLog("<" + fateTitles[langIndex] + "> " + getSeatName(seat) + ": ");
        for (byte loc_i = 0; loc_i < fateTexts[card][langIndex].length; loc_i++) {
          appendText(fateTexts[card][langIndex][loc_i]);
        }
        break;
      case 1:

        // The token jumps straight to the target, so no wage is paid on the way, and the target's
        // landing is then answered by the hosted handler for an empty seat, or else by onLand,
        // which acts only on the client playing the turn seat.
        fateTarget = packetArgs[1];
        appendLog("<" + fateTitles[langIndex] + "> " + getSeatName(seat) + ": ");
        appendText(fateTexts[card][langIndex][0]);
        appendText(squareNames[fateTarget][langIndex]);
        appendText(fateTexts[card][langIndex][1]);

        tokenPos[seat] = fateTarget;
        if (pendingOffers[seat] != null) {
          pendingOffers[seat].chooseAction(fateTarget);
        } else {
          onLand(fateTarget);
        }
        break;
      case 2:
        appendLog("<" + fateTitles[langIndex] + "> " + getSeatName(seat) + ": ");
        for (byte loc_i = 0; loc_i < fateTexts[card][langIndex].length; loc_i++) {
          appendText(fateTexts[card][langIndex][loc_i]);
        }

        // Insurance of 300, then hospital with 2, which endTurnSafely turns into three missed
        // turns.
        playerMoney[ownSeat] += 300;
        sendToJail(ownSeat, 2);
        break;
      default:
        break;
    }
    return card;
  }

  /**
   * Releases the background image and drops the reference.
   */
  @Override
  public final void refresh() {
    if (backgroundImage != null) {
      backgroundImage.flush();
    }
    backgroundImage = null;

  }

  /**
   * Reacts to a seat change. When this client plays the lowest-numbered occupied seat other than
   * seat, it hosts from now on: it marks a state sync, rebuilds the handlers for empty seats, adds
   * one for seat itself, and lets that handler continue the turn when seat holds it.
   */
  @Override
  public final void onSeatChanged(byte seat) {
    if (this.table == null || table.isInvalidSeat(seat)) {
      return;
    }

    byte nextSeated = -1;
    for (byte i = 0; i < 4; i++) {
      if (i != seat
          && game.currentPlayer.table.players[i] != null) {
        nextSeated = i;
        break;
      }
    }

    // the first remaining human takes over the robots
    if (nextSeated == currentPlayer) {

      pendingTurnEnd = true;
      isStarted = true;

      for (byte i = 0; i < 4; i++) {
        if (game.currentPlayer.table.players[i] == null) {
          pendingOffers[i] = new SeatHandler(this, i);
        } else {
          pendingOffers[i] = null;
        }
      }

      pendingOffers[seat] = new SeatHandler(this, seat);
      if (ownSeat == seat) {
        // In state 1 a roll is under way, so the handler answers the landing; otherwise it starts
        // the turn.
        if (state == 1) {
          pendingOffers[seat].chooseAction(tokenPos[seat]);
          return;
        }
        pendingOffers[seat].adjustTricks();
      }

    }
  }

  /**
   * Sends the sell/loan plan as a type 6 packet: one pair per row whose sold flag, loan flag or
   * stars differ from the board, the second byte holding the flags and the new star count.
   * Example: square 6 kept with a new loan and 1 star gives the pair 6, 0x41. With nothing
   * changed, input is simply enabled again.
   */
  final void sendSellRequests() {
    canAct = false;
    byte loc_i = 0;
    for (byte j1 = 0; j1 < ownedCount; j1++) {
      if (listSold[j1] || listLoaned[j1] != squareLoanTaken[listSquares[j1]] >= 0
          || listLevels[j1] != squareLevel[listSquares[j1]]) {
        packetArgs[loc_i] = listSquares[j1];
        packetArgs[++loc_i] = 0;
        if (listSold[j1]) {
          packetArgs[loc_i] |= 0x80;
        }
        if (listLoaned[j1]) {
          packetArgs[loc_i] |= 0x40;
        }
        packetArgs[loc_i] |= listLevels[j1];
        loc_i++;
      }
    }
    if (loc_i > 0) {

      // State 4 waits for the echo, which reloads and reopens the list.
      if (ownSeat == currentPlayer) {
        state = 4;
      }
      packetArgCount = (short) loc_i;
      packetIntCount = 0;
      game.sendBytes(PacketFactory.build(26, (byte) 6, ownSeat, packetArgCount, packetArgs,
          packetIntCount, packetInts));
      return;
    }
    canAct = true;
  }

  /**
   * Resets list row index to the square's current loan and stars, unsold and with no cash change.
   */
  private void addStock(byte index, byte square) {
    listSquares[index] = square;
    listSold[index] = false;
    listLoaned[index] = squareLoanTaken[square] >= 0;
    listLevels[index] = squareLevel[square];
    listProfit[index] = 0;
  }

  /**
   * Moves a sector's price by percent, rounding the change up. Example: 10 at -20% becomes 8, but
   * 10 at -3% stays 10 because ceil(-0.3) is 0. At 0 or below the sector is liquidated: its price
   * goes back to 10 and every seat's shares in it are wiped.
   */
  private void adjustStockPrice(int sector, int percent) {
    stockPrices[sector] = (int) (stockPrices[sector] + Math.ceil(stockPrices[sector] * percent / 100.0));
    if (stockPrices[sector] <= 0) {
      appendLog("> " + sectorNames[sector][langIndex] + spacers[langIndex] + stockLabels[langIndex]
          + spacers[langIndex] + liquidatedLabels[langIndex]);
      stockPrices[sector] = 10;
      for (byte seat = 0; seat < 4; seat++) {
        stockHoldings[seat][sector] = 0;
      }
    }
  }

  /**
   * Adds a line to the log; once the log holds 2048 characters the first 511 are cut, and the
   * caret moves to the end so the pane scrolls to the new line.
   */
  private void appendLog(String text) {
    synchronized (logArea) {
      if (logArea.getText().length() >= 0x0800) {
        logArea.replaceRange("", 0, 0x01ff);
      }
      if (logArea.getText().length() == 0) {
        logArea.append(text);
      } else {
        logArea.append('\n' + text);
      }
      logArea.setCaretPosition(logArea.getDocument().getLength());
    }
  }

  /**
   * Continues the last log line without a line break.
   */
  private void appendText(String text) {
    synchronized (logArea) {
      logArea.append(text);
    }
  }

  /**
   * Paints without clearing first; paint covers the whole area itself.
   */
  @Override
  public final void update(Graphics g) {
    paint(g);
  }

  /**
   * Fills the sell/loan list with the seat's property, transport and service squares. Quit works
   * when the seat's cash is 0 or above or it has nothing left to raise, and calcDividend sets
   * whether OK works.
   */
  final void loadSellList(byte seat) {
    ownedCount = 0;
    for (byte j1 = 0; j1 < 40; j1++) {
      if (squareOwner[j1] == seat
          && (squareType[j1] == 0 || squareType[j1] == 2 || squareType[j1] == 4)) {
        addStock(ownedCount, j1);
        ownedCount++;
      }
    }
    canQuitSell = playerMoney[seat] >= 0 || getAssetValue(seat) <= 0;
    calcDividend();

  }


  /**
   * Dispatches a click. Board squares only repaint; the options pop-up takes every click while
   * open, even without canAct; otherwise clicks count only while canAct is set and are routed by
   * state. Menu buttons open dialogs locally, and confirming a choice sends its packet and clears
   * canAct until the echo.
   */
  final void handleClick(MouseEvent e) {

    int loc_x = e.getX();
    int loc_y = e.getY();
    for (byte j1 = 0; j1 < 40; j1++) {
      if (GraphicsUtil.rectContains(loc_x, loc_y, squareRects[j1])) {
        repaint();
        return;
      }
    }

    if (GraphicsUtil.rectContains(loc_x, loc_y, optionsButton) && optionsState == 0) {
      languageChoice = (byte) langIndex;
      optionsState = 1;
      repaint();
      return;
    } else if (optionsState == 1) {
      if (GraphicsUtil.rectContains(loc_x, loc_y, langEnglishBox)) {
        languageChoice = 0;
        langIndex = languageChoice;
        repaint();
        return;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, langChineseBox)) {
        languageChoice = 1;
        langIndex = languageChoice;
        repaint();
        return;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, optionQuitButton)) {
        // Quit closes the pop-up but keeps any language already clicked.
        optionsState = 0;
        repaint();
        return;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, optionOkButton)) {
        langIndex = languageChoice;
        optionsState = 0;
        repaint();
        return;
      } else {
        return;
      }
    }

    if (!canAct) {
      return;
    }

    if (state == 3) {
      if (GraphicsUtil.rectContains(loc_x, loc_y, quitButton) && canQuitSell) {
        state = 0;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, clearButton)) {
        loadSellList(ownSeat);
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, okButton) && canSellOk) {
        sendSellRequests();
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, scrollUpButton) && scrollOffset > 0) {
        scrollOffset -= 10;
        if (scrollOffset < 0) {
          scrollOffset = 0;
        }
        repaint();
        return;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, scrollDownButton) && scrollOffset + 10 < ownedCount) {
        scrollOffset += 10;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, propertyDialog)) {
        // Rows are 13 pixels high and row -1 is the heading. Example: y 144 gives (144 - 100) / 13
        // - 1 = 2, the third row shown.
        byte row = (byte) ((loc_y - propertyDialog.y) / 13 - 1);
        if (row >= 0 && row < 10 && scrollOffset + row < ownedCount) {
          byte index = (byte) (row + scrollOffset);
          if (loc_x >= colSell) {
            if (loc_x < colLoan) {
              // sell column toggles selling the whole square
              if (squareHome[listSquares[index]]) {
                game.appendChatText("BBoss> Home can't be sold!!!");
              } else if (listSold[index]) {
                // Clicking a sold row undoes the sale by resetting the row.
                addStock(index, listSquares[index]);
              } else {
                // Selling adds the land price, settles any loan and sells every star, so the row's
                // cash matches what the type 6 echo will pay.
                listProfit[index] += squarePrices[listSquares[index]][0];
                listSold[index] = true;
                if (listLoaned[index]) {
                  listProfit[index] -= squarePrices[listSquares[index]][2];
                }
                listLoaned[index] = false;
                listProfit[index] += squarePrices[listSquares[index]][1] * listLevels[index];
                listLevels[index] = 0;
              }
            } else if (loc_x < colWo) {
              if (listSold[index]) {
                game.appendChatText("BBoss> Asset sold!!!");
              } else if (listLoaned[index]) {
                // Loan toggles remove or add the loan value.
                listLoaned[index] = false;
                listProfit[index] -= squarePrices[listSquares[index]][2];
              } else {
                listLoaned[index] = true;
                listProfit[index] += squarePrices[listSquares[index]][2];
              }
            } else if (loc_x < colTotal) {
              // write off one star
              if (listSold[index]) {
                game.appendChatText("BBoss> Asset sold!!!");
              } else if (listLevels[index] > 0) {
                listLevels[index]--;
                listProfit[index] += squarePrices[listSquares[index]][1];
              }
            }
          }
        }
        repaint();
        return;
      } else {
        return;
      }
    } else if (state == 0 && GraphicsUtil.rectContains(loc_x, loc_y, propertyButton)) {
      scrollOffset = 0;
      // The list is built for this client's seat.
      loadSellList(currentPlayer);
      state = 3;
    } else if (state == 0 && GraphicsUtil.rectContains(loc_x, loc_y, tradeButton)) {
      state = 6;
      // Clearing the plan also recomputes tradeTotal and tradeReady.
      tradeDeltas[3] = tradeDeltas[2] = tradeDeltas[1] = tradeDeltas[0] = 0;
      calcBetTotal();
    } else if (state == 0 && GraphicsUtil.rectContains(loc_x, loc_y, transferButton)) {
      state = 7;
      loadStockList(currentPlayer);
    } else if (state == 0 && GraphicsUtil.rectContains(loc_x, loc_y, stealButton) && canSteal) {
      state = 8;
      loadStockList(currentPlayer);
    } else if (state == 0 && GraphicsUtil.rectContains(loc_x, loc_y, burnButton)) {
      state = 9;
      // Burning starts on the next seat with the slider at 0.
      selectedSeat = (byte) ((currentPlayer + 1) % 4);
      sliderValue = 0;
      dealAmounts[1] = dealAmounts[0] = 0;
    } else if (state == 0 && canAct && canRoll && GraphicsUtil.rectContains(loc_x, loc_y, rollButton)) {
      // The two faces are drawn here and sent as type 1; the token moves when the echo arrives.
      canAct = false;
      packetArgCount = 2;
      packetArgs[0] = GameUtils.randomByte((byte) 6);
      packetArgs[1] = GameUtils.randomByte((byte) 6);
      packetIntCount = 0;
      game.sendBytes(PacketFactory.build(26, (byte) 1, currentPlayer, packetArgCount, packetArgs,
          packetIntCount, packetInts));
      return;
    } else if (state == 2 && GraphicsUtil.rectContains(loc_x, loc_y, buyButton)) {
      // Buy sends the token's square as type 2; No Buy below sends a type 0 pass.
      canAct = false;
      buyTarget = -1;
      state = 1;

      packetArgCount = 1;
      packetArgs[0] = tokenPos[ownSeat];
      packetIntCount = 0;
      game.sendBytes(PacketFactory.build(26, (byte) 2, currentPlayer, packetArgCount, packetArgs,
          packetIntCount, packetInts));
      return;
    } else if (state == 2 && GraphicsUtil.rectContains(loc_x, loc_y, noBuyButton)) {
      canAct = false;
      buyTarget = -1;
      state = 1;
      packetArgCount = 0;
      packetIntCount = 0;
      game.sendBytes(PacketFactory.build(26, (byte) 0, currentPlayer, packetArgCount, packetArgs,
          packetIntCount, packetInts));
      return;
    } else if (fateType >= 0 && GraphicsUtil.rectContains(loc_x, loc_y, fateOkButton)) {
      // The fate card is sent as type 5, with its target for a move card, and then hidden.
      canAct = false;
      packetArgCount = 1;
      packetArgs[0] = fateType;
      if (fateType == 1) {
        packetArgCount = 2;
        packetArgs[1] = fateTarget;
      }
      packetIntCount = 0;
      game.sendBytes(PacketFactory.build(26, (byte) 5, currentPlayer, packetArgCount, packetArgs,
          packetIntCount, packetInts));

      fateType = -1;
      return;
    } else if (state == 5) {
      if (GraphicsUtil.rectContains(loc_x, loc_y, betYesButton)) {
        // The horse result is drawn on this client and sent as type 8; endRound only applies it.
        canAct = false;
        state = 1;
        packetArgCount = 0;
        packetIntCount = 1;
        packetInts[0] = rollLottery(true);
        game.sendBytes(PacketFactory.build(26, (byte) 8, currentPlayer, packetArgCount, packetArgs,
            packetIntCount, packetInts));
        return;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, betNoButton)) {
        canAct = false;
        state = 1;

        packetArgCount = 0;
        packetIntCount = 1;
        packetInts[0] = rollLottery(false);
        game.sendBytes(PacketFactory.build(26, (byte) 8, currentPlayer, packetArgCount, packetArgs,
            packetIntCount, packetInts));
        return;
      }
      return;
    } else if (state == 6) {
      if (GraphicsUtil.rectContains(loc_x, loc_y, quitButton)) {
        state = 0;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, clearButton)) {
        tradeDeltas[3] = tradeDeltas[2] = tradeDeltas[1] = tradeDeltas[0] = 0;
        calcBetTotal();
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, tradeStepButtons[0])) {
        tradeStep = 1;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, tradeStepButtons[1])) {
        tradeStep = 10;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, tradeStepButtons[2])) {
        tradeStep = 100;
      } else if (loc_x >= 178 && loc_x <= 240 && loc_y >= 150 && loc_y <= 210) {
        // buy and sell columns of the stock table
        int row = (loc_y - 150) / 15;
        int column = (loc_x - 178) / 30;
        // Rows are 15 pixels high from y 150 and columns 30 pixels wide from x 178; column 0 buys,
        // column 1 sells, and anything else is ignored.
        if (row < 0 || row > 3) {
          return;
        }
        if (column == 0 || column == 1) {
          if (column == 0) {
            tradeDeltas[row] += tradeStep;
            // Buying is refused for sectors priced under 10, and a step that makes the total
            // exceed cash is taken back.
            if (tradeDeltas[row] > 0 && stockPrices[row] < 10) {
              tradeDeltas[row] = 0;
            }
            if (calcBetTotal() > playerMoney[currentPlayer]) {
              tradeDeltas[row] -= tradeStep;
            }
          } else {
            tradeDeltas[row] -= tradeStep;
            // Sales are capped at holdings. Example: holding 25 with a step of 100 plans -25.
            if (-tradeDeltas[row] > stockHoldings[currentPlayer][row]) {
              tradeDeltas[row] = -stockHoldings[currentPlayer][row];
            }
          }
          calcBetTotal();

          repaint();
        }
        return;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, okButton)) {
        canAct = false;
        state = 0;
        packetArgCount = 0;
        packetIntCount = 4;
        for (byte loc_i = 0; loc_i < 4; loc_i++) {
          packetInts[loc_i] = tradeDeltas[loc_i];
        }
        game.sendBytes(PacketFactory.build(26, (byte) 9, currentPlayer, packetArgCount, packetArgs,
            packetIntCount, packetInts));
      } else {
        return;
      }

    } else if (state == 7) {
      if (GraphicsUtil.rectContains(loc_x, loc_y, quitButton)) {
        state = 0;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, clearButton)) {
        loadStockList(currentPlayer);
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, okButton)) {
        if (!confirmReady) {
          return;
        }
        canAct = false;
        state = 0;
        // args[0] is 1 and args[1] the receiver; ints[0] is the cash and ints[1] the count of
        // ticked squares listed after it.
        packetArgCount = 2;
        packetArgs[0] = 1;
        packetArgs[1] = selectedSeat;
        packetIntCount = 2;
        packetInts[0] = amountEntered;

        packetInts[1] = 0;
        for (byte j1 = 0; j1 < offerCount; j1++) {
          if (offerChecked[j1]) {
            packetInts[packetIntCount++] = offerSquares[j1];
            packetInts[1]++;
          }
        }
        game.sendBytes(PacketFactory.build(26, (byte) 13, currentPlayer, packetArgCount, packetArgs,
            packetIntCount, packetInts));
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 60, 110, 265, 20)) {
        byte row;
        // Seat names are 85 pixels apart, counted from the next seat. Example: x 160 gives (160 -
        // 60) / 85 + 1 = 2, the seat two after this one.
        row = (byte) ((loc_x - 60) / 85 + 1);
        selectedSeat = (byte) ((currentPlayer + row) % 4);
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 65, 155, 228, 111)) {
        byte row;
        // Offer index from the grid position, the inverse of drawTransferDialog's layout; clicks
        // past the last offer are ignored.
        if ((row = (byte) (3 * ((loc_y - 155) / 16) + (loc_x - 65) / 76)) >= offerCount) {
          return;
        }
        offerChecked[row] = !offerChecked[row];

        updateCanPayAll();
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 100, 132, 10, 10)) {
        amountEntered += amountStep;
        // The amount cannot exceed this seat's cash and is 0 while that cash is negative.
        if (amountEntered > playerMoney[currentPlayer]) {
          amountEntered = playerMoney[currentPlayer];
        }
        if (playerMoney[currentPlayer] < 0) {
          amountEntered = 0;
        }
        updateCanPayAll();
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 100, 142, 10, 10)) {
        amountEntered -= amountStep;
        if (amountEntered < 0) {
          amountEntered = 0;
        }
        updateCanPayAll();
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 120, 132, 30, 20)) {
        amountStep = 1;
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 150, 132, 30, 20)) {
        amountStep = 10;
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 180, 132, 30, 20)) {
        amountStep = 100;
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 210, 132, 30, 20)) {
        amountStep = 1000;
      } else {
        return;
      }
    } else if (state == 8) {

      if (GraphicsUtil.rectContains(loc_x, loc_y, quitButton)) {
        state = 0;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, clearButton)) {
        loadStockList(currentPlayer);
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, okButton)) {
        if (!confirmReady) {
          return;
        }
        canAct = false;
        state = 0;
        byte j1 = currentPlayer;
        if (confirmReady) {
          // the larger the share of the victim's wealth, the less likely the theft succeeds
          float ratio = (float) (1.0 * amountEntered
              / (getNetWorth(selectedSeat) - (getNetWorth(j1) > 0 ? getNetWorth(j1) : 0)));
          canAct = false;
          canSteal = false;
          state = 0;
          boolean success;
          // A theft only has a chance when the victim's net worth is positive and at least the
          // thief's; ratio is the amount over the gap between them, the thief's worth counted from
          // 0. Example: victim 2000, thief 1000 and amount 120 give 0.12, which succeeds with a
          // random byte of 30 or more. A ratio of 0.5 or more always fails.
          if (getNetWorth(selectedSeat) > 0 && getNetWorth(selectedSeat) >= getNetWorth(j1)) {
            byte result = GameUtils.randomByte((byte) 100);
            if (ratio < 0.05) {
              success = result >= 10;
            } else if (ratio < 0.1) {
              success = result >= 20;
            } else if (ratio < 0.15) {
              success = result >= 30;
            } else if (ratio < 0.2) {
              success = result >= 40;
            } else if (ratio < 0.25) {
              success = result >= 50;
            } else if (ratio < 0.3) {
              success = result >= 60;
            } else if (ratio < 0.35) {
              success = result >= 70;
            } else if (ratio < 0.4) {
              success = result >= 80;
            } else if (ratio < 0.45) {
              success = result >= 90;
            } else if (ratio < 0.5) {
              success = result >= 95;
            } else {
              success = false;
            }
          } else {
            success = false;
          }
          if (success) {
            packetArgCount = 2;
            packetArgs[0] = selectedSeat;
            packetArgs[1] = 0;
            packetIntCount = 1;
            packetInts[0] = amountEntered;
          } else {
            // On failure, a thief with negative net worth goes to hospital for 3 turns; otherwise
            // the thief is fined twice the amount.
            packetArgCount = 3;
            packetArgs[0] = selectedSeat;
            if (getNetWorth(j1) < 0) {
              packetArgs[1] = 2;
              packetInts[1] = 3;
            } else {
              packetArgs[1] = 1;
              packetInts[1] = amountEntered << 1;
            }
            packetIntCount = 2;
            packetInts[0] = amountEntered;
          }
          game.sendBytes(PacketFactory.build(26, (byte) 14, currentPlayer, packetArgCount, packetArgs, packetIntCount,
              packetInts));

          repaint();
        }

      } else if (GameUtils.isInsideRect(loc_x, loc_y, 60, 110, 265, 20)) {
        byte row;
        row = (byte) ((loc_x - 60) / 85 + 1);
        selectedSeat = (byte) ((currentPlayer + row) % 4);
        // Changing the target clears the amount.
        amountEntered = 0;

      } else if (GameUtils.isInsideRect(loc_x, loc_y, 100, 132, 10, 10)) {
        amountEntered += amountStep;
        // The amount is capped at the victim's cash and forced to 0 while the victim's net worth
        // is negative.
        if (amountEntered > playerMoney[selectedSeat]) {
          amountEntered = playerMoney[selectedSeat];
        }
        if (getNetWorth(selectedSeat) < 0) {
          amountEntered = 0;
        }
        updateCanPayAll();
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 100, 142, 10, 10)) {
        amountEntered -= amountStep;
        if (amountEntered < 0) {
          amountEntered = 0;
        }
        updateCanPayAll();
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 120, 132, 30, 20)) {
        amountStep = 1;
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 150, 132, 30, 20)) {
        amountStep = 10;
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 180, 132, 30, 20)) {
        amountStep = 100;
      } else if (GameUtils.isInsideRect(loc_x, loc_y, 210, 132, 30, 20)) {
        amountStep = 1000;
      } else {
        return;
      }


    } else if (state == 9) {
      if (GraphicsUtil.rectContains(loc_x, loc_y, optionQuitButton)) {
        state = 0;
      } else if (GraphicsUtil.rectContains(loc_x, loc_y, optionOkButton)) {
        canAct = false;
        state = 0;
        // Both amounts must be positive for the packet to go out; otherwise input is just enabled
        // again.
        if (dealAmounts[0] > 0 && dealAmounts[1] > 0) {

          packetArgCount = 2;
          packetArgs[0] = currentPlayer;
          packetArgs[1] = selectedSeat;
          packetIntCount = 2;
          packetInts[0] = dealAmounts[0];
          packetInts[1] = dealAmounts[1];
          game.sendBytes(PacketFactory.build(26, (byte) 15, currentPlayer, packetArgCount, packetArgs,
              packetIntCount, packetInts));

        } else {
          canAct = true;
        }
        repaint();
        return;

      } else if (GameUtils.isInsideRect(loc_x, loc_y, 60, 110, 265, 20)) {
        byte row;
        row = (byte) ((loc_x - 60) / 85 + 1);
        selectedSeat = (byte) ((currentPlayer + row) % 4);
        sliderValue = 0;
        dealAmounts[1] = dealAmounts[0] = 0;
      } else if (loc_x > sliderX - 5 && loc_x < sliderX + 10 * sliderStep + 5 && loc_y > sliderY - 10
          && loc_y < sliderY + 20) {
        // Snaps to the nearest tick: x 120 gives (50 + 11) / 22 = 2.
        sliderValue = (byte) ((loc_x - sliderX + sliderStep / 2) / sliderStep);
        if (sliderValue < 0) {
          sliderValue = 0;
        }
        if (sliderValue > 10) {
          sliderValue = 10;
        }
        // the richer player burns proportionally less of the partner's money
        if (getNetWorth(currentPlayer) < 100 || getNetWorth(selectedSeat) < 100) {
          // A net worth under 100 on either side burns nothing.
          dealAmounts[1] = dealAmounts[0] = 0;
        } else if (getNetWorth(currentPlayer) <= getNetWorth(selectedSeat)) {
          // When this seat is not the richer one, both burn the same amount, sliderValue tenths of
          // this seat's cash.
          dealAmounts[1] = dealAmounts[0] = playerMoney[currentPlayer] * sliderValue / 10;
        } else if (getNetWorth(currentPlayer) > getNetWorth(selectedSeat)) {
          // Example: own cash 1000, own worth 2000, partner worth 500 and tick 5: this seat burns
          // 500 and the partner 1000 × 500 × 5 / 10 / 2000 = 125.
          dealAmounts[0] = playerMoney[currentPlayer] * sliderValue / 10;
          dealAmounts[1] = playerMoney[currentPlayer] * getNetWorth(selectedSeat) * sliderValue / 10 / getNetWorth(currentPlayer);

        }
      } else {
        return;
      }
    } else {
      return;
    }
    repaint();
  }

  /**
   * OK in the transfer and steal dialogs is enabled once an amount is entered or a square is
   * ticked.
   */
  private void updateCanPayAll() {
    confirmReady = false;
    if (amountEntered != 0) {
      confirmReady = true;
      return;
    }
    for (byte loc_i = 0; loc_i < offerCount; loc_i++) {
      if (offerChecked[loc_i]) {
        confirmReady = true;
        return;
      }
    }
  }
}
