package client;

import app.GameConfig;
import app.GameUtils;
import app.Assets;
import app.PacketFactory;
import app.ArchiveLoader;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

final class GameBoard extends AbstractGamePanel implements Runnable {
    private GameRoom app;

    byte state;

    private boolean isMyTurn;
    private short msgLength;
    private byte[] msgBuffer = new byte[80];
    private short dataLength;
    int[] dataBuffer = new int[225];

    private byte lastResult = -1;

    private int[] scores = new int[2];
    private int[] rewards = new int[2];
    private int[] totals = new int[2];
    private int[] ratings = new int[2];

    private boolean waitingForServer = false;
    private boolean sendPending = false;
    private boolean debugMode = false;
    int targetBall;
    int firstHitBall;
    private boolean useRulesPhase = true;

    private Thread thread = null;
    private volatile boolean running = true;
    private long lastTime;

    private int[] ballRank = {'\u0000', '\u0007', '\u0006', '\u0005', '\u0004', 
            '\u0003', '\u0002', '\u0001'};
    int[] ballType = {
            '\u0000', '\u0001', '\u0002', '\u0003', '\u0004', '\u0005', '\u0006', '\u0007', '\u0007', 
            '\u0007', '\u0007', '\u0007', '\u0007', '\u0007', '\u0007', '\u0007', '\u0007', '\u0007', 
            '\u0007', '\u0007', '\u0007', '\u0007'
        };
    private Color[] ballColors = {
            Color.white, Color.black, Color.magenta, Color.blue, Color.cyan, Color.green, Color.yellow, Color.red
        };
    double[][] spots = {
            {
                (double)93F, (double)78F
            }, {
                (double)390F, (double)103F
            }, {
                (double)279F, (double)103F
            }, {
                (double)210F, (double)103F
            }, {
                (double)93F, (double)103F
            }, {
                (double)93F, (double)59F
            }, {
                (double)93F, (double)157F
            }
        };

    double[][] ballPos;
    double[][] ballVel;

    {
        ballPos = new double[ballType.length][2];
        ballVel = new double[ballType.length][2];
    }

    private int onTableCount;
    private int onTable[] = new int[ballType.length];
    private int pocketedCount;
    private int pocketed[] = new int[ballType.length];
    private int pottedCount;
    private int potted[] = new int[ballType.length];

    private int cueX;
    private int cueY;
    boolean aiming = false;
    private int cueStartScreen[] = new int[2];
    private double power = 1.0D;
    private int aimHint = 0;

    int shotLog[][] = new int[90][2];
    double[][] shotLogPos = new double[90][2];
    int shotCount = 0;
    private Image tableImage;
    private Image[] ballImages = new Image[8];
    private TurnPlanner[] seats = new TurnPlanner[2];
    @SuppressWarnings("unused")
	private int lastSeat = 0;

    private static final Color feltColor = new Color(166, 202, 240);
    private static final Color cueColor = new Color(115, 77, 34);
    private static final Rectangle tableBounds = new Rectangle(22, 22, 459, 251);
    private static final Rectangle innerBounds = new Rectangle(0, 0, tableBounds.width - 20 - 16, tableBounds.height - 20 - 16);

    private static Point pocketPoints[];

    static {
        pocketPoints = (new Point[] {
            new Point(0, 0), new Point(innerBounds.width / 2, 0), new Point(innerBounds.width, 0), new Point(0, innerBounds.height), new Point(innerBounds.width / 2, innerBounds.height), new Point(innerBounds.width, innerBounds.height)
        });
    }

    private static final Point tableOrigin = new Point(tableBounds.x + 10 + 8, tableBounds.y + 10 + 8);
    private static final double baulkCentre[] = {
        (double)103F, (double)103F
    };
    private static final Point cueStart = new Point(35, 325);
    private static final Rectangle powerBar = new Rectangle(70, 290, 10, 69);
    private static final Rectangle statusBox = new Rectangle(90, 291, 240, 20);
    private static final Rectangle snookerButton = new Rectangle(statusBox.x, statusBox.y + statusBox.height + 1, 80, 16);
    private static final Rectangle twoDButton = new Rectangle(snookerButton.x, snookerButton.y + snookerButton.height + 1, 80, 16);
    private static final Rectangle shootButton = new Rectangle(snookerButton.x + snookerButton.width, snookerButton.y, 80, 16);
    private static final Rectangle passButton = new Rectangle(snookerButton.x + snookerButton.width, twoDButton.y, 80, 16);
    private static final Rectangle debugButton = new Rectangle(shootButton.x + shootButton.width, snookerButton.y, 80, 16);
    private static final Rectangle aimOnButton = new Rectangle(shootButton.x + shootButton.width, snookerButton.y + snookerButton.height + 1, 80, 16);
    private static final String helpMessages[] = {
            "Help message not available.", "Move mouse to aim or click mouse to stop.", "Press Shoot button or click mouse to re-aim.", "Click the semi-circle to place white.", "Click to choose the color ball to shoot."
        };
    private static int cueTipX[] = {
        0, 0, -200, -200
    };
    private static int cueTipY[] = {
        -2, 2, 4, -4
    };
    private static int cueXs[] = {
        0, 0, 0, 0
    };
    private static int cueYs[] = {
        0, 0, 0, 0
    };
    private static int stickBaseX[] = {
        -125, -135, -200, -200
    };
    private static int stickBaseY[] = {
        -3, 3, 4, -4
    };
    private static int stickXs[] = {
        0, 0, 0, 0
    };
    private static int stickYs[] = {
        0, 0, 0, 0
    };
    private static int flashTimer = 0;
    private long frameCount;
    private long frameStart;

    public GameBoard(GameRoom room) {
        int xs[] = {
        0, 125, 30
        };
        int ys[] = {
        10, 0, -5
        };
        app = room;
        setLayout(null);
        setSize(GameConfig.width, GameConfig.height);
        setPreferredSize(new Dimension(GameConfig.width, GameConfig.height));
        setBackground(feltColor);
        room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
        room.logStream = room.createImage(getSize().width, getSize().height);
        room.offscreenGraphics = room.logStream.getGraphics();
        room.topPanel.add(this);
        room.lobbyPanel.hidePanel();
        setVisible(true);
        room.focusInput();
        loadImages();
        if(app.currentPlayer.turnIndex < 2) {
            currentPlayer = app.currentPlayer.turnIndex;
            partnerMode = false;
        } else {
            currentPlayer = app.currentPlayer.table.seatFlags[app.currentPlayer.turnIndex];
            partnerMode = true;
        }
        setupSeats();
        isMyTurn = false;
        thread = new Thread(this);
        thread.start();
        resetTable();
        addMouseListener(new SnookerClickListener(this));
        addMouseMotionListener(new SnookerMoveHandler(this));
    }

    final boolean hasPottingShot(int type) {
        double d = (double)0.0F;
        double d1 = (double)0.0F;
        boolean flag = false;
        for(int i = 0; i < onTableCount; i++) {
            if(ballType[onTable[i]] != type) {
                continue;
            }
            int j = 0;
            for(int k = 0; k < pocketPoints.length; k++) {
                boolean pocketBlocked = false;
                for(int l = 0; l < onTableCount; l++) {
                    if(l == i) {
                        continue;
                    }
                    if(circleHitsSegment((double)ballPos[onTable[i]][0], (double)ballPos[onTable[i]][1], (double)pocketPoints[k].x, (double)pocketPoints[k].y, (double)ballPos[onTable[l]][0], (double)ballPos[onTable[l]][1], (double)8F)) {
                        pocketBlocked = true;
                        break;
                    }
                }
                if(pocketBlocked) {
                    continue;
                }
                // point behind the object ball where the white has to make contact
                double d2 = ballPos[onTable[i]][0];
                double d3 = ballPos[onTable[i]][1];
                double d4 = pocketPoints[k].x;
                double d5 = pocketPoints[k].y;
                double d6 = 2D * (double)8F;
                double d7 = d5;
                double d8 = d4;
                double d9 = d3;
                double d10 = d2;
                d = d10 + (d6 * (d10 - d8)) / GameUtils.distance(d10, d9, d8, d7);
                d2 = ballPos[onTable[i]][0];
                d3 = ballPos[onTable[i]][1];
                d4 = pocketPoints[k].x;
                d5 = pocketPoints[k].y;
                d6 = 2D * (double)8F;
                d7 = d5;
                d8 = d4;
                d9 = d3;
                d10 = d2;
                d1 = d9 + (d6 * (d9 - d7)) / GameUtils.distance(d10, d9, d8, d7);
                if(GameUtils.dotProduct(ballPos[onTable[i]][0] - d, ballPos[onTable[i]][1] - d1, d - ballPos[0][0], d1 - ballPos[0][1]) <= 0.1D) {
                    continue;
                }
                boolean pathBlocked = false;
                for(int i1 = 0; i1 < onTableCount; i1++) {
                    if(i1 == i || ballType[onTable[i1]] == 0) {
                        continue;
                    }
                    if(circleHitsSegment((double)ballPos[0][0], (double)ballPos[0][1], d, d1, (double)ballPos[onTable[i1]][0], (double)ballPos[onTable[i1]][1], (double)8F)) {
                        pathBlocked = true;
                        break;
                    }
                }
                if(!pathBlocked) {
                    shotLog[shotCount][0] = onTable[i];
                    shotLog[shotCount][1] = k;
                    shotLogPos[shotCount][0] = d;
                    shotLogPos[shotCount++][1] = d1;
                    flag = true;
                }
            }

        }

        return flag;
    }

    private void rateShot() {
        if(firstHitBall == -1) {
            if(targetBall == -1) {
                addScore(ownSeat, -4);
                return;
            }
            if(ballRank[targetBall] > 4) {
                addScore(ownSeat, -ballRank[targetBall]);
                return;
            }
            addScore(ownSeat, -4);
            return;
        }
        if(whiteOffTable()) {
            if(targetBall == -1) {
                addScore(ownSeat, -4);
                return;
            }
            if(ballRank[targetBall] > 4) {
                addScore(ownSeat, -ballRank[targetBall]);
                return;
            }
            addScore(ownSeat, -4);
            return;
        }
        if(targetBall == 7) {
            if(ballType[firstHitBall] == 7) {
                boolean flag = true;
                for(int i = 0; i < pottedCount; i++) {
                    if(ballType[potted[i]] == 7) {
                        continue;
                    }
                    flag = false;
                    break;
                }

                if(flag) {
                    addScore(ownSeat, pottedCount);
                    return;
                }
                if(maxRank() > 4) {
                    addScore(ownSeat, -maxRank());
                    return;
                } else {
                    addScore(ownSeat, -4);
                    return;
                }
            } else {
                addScore(ownSeat, -Math.max(4, Math.max(ballRank[ballType[firstHitBall]], maxRank())));
                return;
            }
        }
        if(targetBall != 7) {
            if(ballType[firstHitBall] == targetBall) {
                if(pottedCount == 0) {
                    addScore(ownSeat, 0);
                    return;
                }
                if(pottedCount == 1) {
                    if(ballType[potted[0]] == targetBall) {
                        addScore(ownSeat, ballRank[firstHitBall]);
                        return;
                    } else {
                        addScore(ownSeat, -Math.max(4, Math.max(maxRank(), ballRank[targetBall])));
                        return;
                    }
                } else {
                    addScore(ownSeat, -Math.max(4, Math.max(maxRank(), ballRank[targetBall])));
                    return;
                }
            } else {
                addScore(ownSeat, -Math.max(4, Math.max(ballRank[ballType[firstHitBall]], ballRank[targetBall])));
            }
        }
    }

    private void setupSeats() {
        boolean flag = true;
        isStarted = false;
        label0:
        for(byte seat = 0; seat < 2; seat++) {
            if(app.currentPlayer.table.players[seat] != null) {
                continue;
            }
            flag = false;
            for(byte other = 0; other < 4; other++) {
                if(app.currentPlayer.table.players[other] == null) {
                    continue;
                }
                if(app.currentPlayer.table.players[other] == app.currentPlayer) {
                    isStarted = true;
                    break label0;
                }
                isStarted = false;
                break label0;
            }

        }

        if(flag && currentPlayer == 0 && !partnerMode) {
            isStarted = true;
        }
        for(byte seat = 0; seat < 2; seat++) {
            if(app.currentPlayer.table.players[seat] == null && isStarted) {
                seats[seat] = new TurnPlanner(this, seat);
                continue;
            }
            seats[seat] = null;
        }

    }

    private boolean whiteOffTable() {
        boolean flag = true;
        for(int i = 0; i < onTableCount; i++) {
            int j = onTable[i];
            if(ballType[j] != 0) {
                continue;
            }
            flag = false;
            break;
        }

        return flag;
    }

    final void addShotCandidates(int type, double d) {
        for(int i = 0; i < onTableCount; i++) {
            if(ballType[onTable[i]] == 0) {
                continue;
            }
            if(type >= 0 && ballType[onTable[i]] != type) {
                continue;
            }
            if(type == -1 && ballType[onTable[i]] == 7) {
                continue;
            }
            boolean flag = false;
            for(int j = 0; j < onTableCount; j++) {
                if(ballType[onTable[j]] == 0 || i == j) {
                    continue;
                }
                if(circleHitsSegment((double)ballPos[0][0], (double)ballPos[0][1], (double)ballPos[onTable[i]][0], (double)ballPos[onTable[i]][1], (double)ballPos[onTable[j]][0], (double)ballPos[onTable[j]][1], (double)8F)) {
                    flag = true;
                    break;
                }
            }

            if(!flag) {
                shotLog[shotCount][0] = onTable[i];
                shotLog[shotCount][1] = 0;
                shotLogPos[shotCount][0] = ballPos[onTable[i]][0];
                shotLogPos[shotCount++][1] = ballPos[onTable[i]][1];
            }
        }

    }

    private static int toScreenX(double d) {
        return (int)d + tableOrigin.x;
    }

    private static int toScreenY(double d) {
        return (int)d + tableOrigin.y;
    }

    private static double toTableX(int i) {
        return (double)(i - tableOrigin.x);
    }

    private static double toTableY(int i) {
        return (double)(i - tableOrigin.y);
    }

    private int maxRank() {
        int i = 0;
        for(int j = 0; j < pottedCount; j++) {
            if(ballRank[ballType[potted[j]]] > i) {
                i = ballRank[ballType[potted[j]]];
            }
        }

        return i;
    }

    @Override
	public final void endRound()
            throws IOException {
        app.focusInput();
        byte command = app.inputStream.readByte();
        byte seat = app.inputStream.readByte();
        msgLength = app.inputStream.readShort();
        for(int i = 0; i < msgLength; i++) {
            byte value = app.inputStream.readByte();
            if(i < msgBuffer.length) {
                msgBuffer[i] = value;
            }
        }

        dataLength = app.inputStream.readShort();
        for(int j = 0; j < dataLength; j++) {
            int value = app.inputStream.readInt();
            if(j < dataBuffer.length) {
                dataBuffer[j] = value;
            }
        }

        if(waitingForServer && command != 3) return;
        switch(command) {
        default:
            break;

        case 2:
            if(isStarted) {
                sendPending = true;
            }
            if(app.currentPlayer.turnIndex != seat) {
                break;
            }
            waitingForServer = true;
            return;

        case 3: {
            if(!waitingForServer) {
                return;
            }
            int tableCount = msgBuffer[3];
            if(tableCount < 0 || tableCount > onTable.length) {
                return;
            }
            int pocketCount = msgBuffer[4 + tableCount];
            if(pocketCount < 0 || pocketCount > pocketed.length) {
                return;
            }
            ownSeat = seat;
            int b = 0;
            targetBall = msgBuffer[b++];
            firstHitBall = msgBuffer[b++];
            useRulesPhase = msgBuffer[b++] == 1;
            onTableCount = msgBuffer[b++];
            for(int k = 0; k < onTableCount; k++) {
                onTable[k] = msgBuffer[b++];
            }

            pocketedCount = msgBuffer[b++];
            for(int k = 0; k < pocketedCount; k++) {
                pocketed[k] = msgBuffer[b++];
            }

            int l = 0;
            for(int k = 0; k < scores.length; k++) {
                scores[k] = dataBuffer[l++];
            }

            for(int k = 0; k < rewards.length; k++) {
                rewards[k] = dataBuffer[l++];
            }

            for(int k = 0; k < totals.length; k++) {
                totals[k] = dataBuffer[l++];
            }

            for(int k = 0; k < ratings.length; k++) {
                ratings[k] = dataBuffer[l++];
            }

            for(int k = 0; k < ballPos.length; k++) {
                for(int i1 = 0; i1 < ballPos[k].length; i1++) {
                    ballPos[k][i1] = (double)dataBuffer[l++] / (double)1000F;
                    ballVel[k][i1] = (double)dataBuffer[l++] / (double)1000F;
                }

            }

            waitingForServer = false;
            repaint();
            break;
        }

        case 4:
            ownSeat = seat;
            if(msgBuffer[0] == 0) {
                if(currentPlayer == seat && !partnerMode) {
                    if(scores[seat] < 0 && currentPlayer != seat) {
                        boolean flag = partnerMode;
                    }
                    if(scores[seat] <= 0) {
                        ownSeat = (byte)((seat + 1) % 2);
                    }
                    sendShot();
                    return;
                }
                if(seats[seat] == null) {
                    ballVel[0][0] = (double)dataBuffer[0];
                    ballVel[0][1] = (double)dataBuffer[1];
                    repaint();
                    startCueAnimation();
                } else {
                    if(scores[seat] < 0 && currentPlayer != seat) {
                        boolean flag1 = partnerMode;
                    }
                    if(scores[seat] <= 0) {
                        ownSeat = (byte)((seat + 1) % 2);
                    }
                    sendShot();
                    return;
                }
                return;
            }
            if(msgBuffer[0] == 1) {
                scores[seat] = 0;
                ownSeat = (byte)((seat + 1) % 2);
                sendShot();
                return;
            }
            break;
        }
    }

    @Override
	public final void startRound() {
    }

    @Override
	public final void playCard(byte first, byte second) {
    }

    final void startCueAnimation() {
        flashTimer = 50;
        cueX = toScreenX(ballPos[0][0] - ballVel[0][0]);
        cueY = toScreenY(ballPos[0][1] - ballVel[0][1]);
        state = 7;
    }

    private void resetTable() {
        byte ball;
        for(ball = 0; ball < 7; ball++) {
            ballPos[ball][0] = spots[ball][0];
            ballPos[ball][1] = spots[ball][1];
        }

        ballPos[7][0] = 295.0D;
        ballPos[7][1] = 103.0D;
        ballPos[9][0] = ballPos[8][0] = 309.0D;
        ballPos[8][1] = 94.9D;
        ballPos[9][1] = 111.1D;
        ballPos[12][0] = ballPos[11][0] = ballPos[10][0] = 323.0D;
        ballPos[10][1] = 86.9D;
        ballPos[11][1] = 103.0D;
        ballPos[12][1] = 119.1D;
        ballPos[16][0] = ballPos[15][0] = ballPos[14][0] = ballPos[13][0] = 337.0D;
        ballPos[13][1] = 78.8D;
        ballPos[14][1] = 94.9D;
        ballPos[15][1] = 111.1D;
        ballPos[16][1] = 127.2D;
        ballPos[21][0] = ballPos[20][0] = ballPos[19][0] = ballPos[18][0] = ballPos[17][0] = 351.0D;
        ballPos[17][1] = 70.8D;
        ballPos[18][1] = 86.9D;
        ballPos[19][1] = 103.0D;
        ballPos[20][1] = 119.1D;
        ballPos[21][1] = 135.2D;
        onTableCount = 0;
        for(ball = 0; ball < ballType.length; ball++) {
            ballVel[ball][0] = ballVel[ball][1] = (double)0.0F;
            onTable[onTableCount++] = ball;
        }

        pocketedCount = 0;
        cueStartScreen[0] = cueStart.x;
        cueStartScreen[1] = cueStart.y;
        lastResult = -1;
        state = 2;
        aiming = true;
        targetBall = 7;
        firstHitBall = -1;
        waitingForServer = false;
        sendPending = false;
        updateTurnFlag2();
        frameCount = 0L;
        scores[1] = scores[0] = 0;
        rewards[1] = rewards[0] = 0;
        totals[1] = totals[0] = 0;
        frameStart = System.currentTimeMillis();
        if(seats[ownSeat] != null) {
            seats[ownSeat].playTurn();
        }
    }

    private void readState() {
        state = msgBuffer[1];
        targetBall = msgBuffer[2];
        
        int i = 0; int j = 3;
        scores[ownSeat] = dataBuffer[j++];
        totals[ownSeat] = dataBuffer[j++];
        for(i = 0; i < ballType.length; i++) {
            ballPos[i][0] = (double)dataBuffer[j++] / (double)1000F;
            ballPos[i][1] = (double)dataBuffer[j++] / (double)1000F;
        }

        onTableCount = Math.max(0, Math.min(dataBuffer[j++], onTable.length));
        for(i = 0; i < onTableCount; i++)
            onTable[i] = dataBuffer[j++];

        pocketedCount = Math.max(0, Math.min(dataBuffer[j++], pocketed.length));
        for(i = 0; i < pocketedCount; i++)
            pocketed[i] = dataBuffer[j++];

    }

    private static boolean circleHitsSegment(double d, double d1, double d2, double d3, double d4, double d5, double d6) {
        double d7 = GameUtils.distance(d, d1, d4, d5);
        double d8 = GameUtils.distance(d, d1, d2, d3);
        if(d7 <= (double)0.0F) {
            return true;
        }
        if(d8 <= (double)0.0F) {
            return false;
        }
        double d9;
        if((d9 = GameUtils.dotProduct(d2 - d, d3 - d1, d4 - d, d5 - d1)) < (double)0.0F) {
            return false;
        }
        double d10 = d9 / d7 / d8;
        double d11;
        if((d11 = d7 * Math.sqrt((double)1.0F - d10 * d10)) <= d6 * (double)2.0F) {
            return true;
        } else {
            return false;
        }
    }

    private boolean moveBalls(double d) {
        boolean flag = false;
        for(int i = 0; i < onTableCount; i++) {
            int j = onTable[i];
            ballPos[j][0] += d * ballVel[j][0];
            ballPos[j][1] += d * ballVel[j][1];
            if(flag || !(Math.abs(ballVel[j][0]) > (double)0.0F) && !(Math.abs(ballVel[j][1]) > (double)0.0F)) {
                continue;
            }
            flag = true;
        }

        return flag;
    }

    private void loadImages() {
        ArchiveLoader loader;
        try {
            loader = new ArchiveLoader(new URL(GameConfig.baseUrl, "graphics/snooker-image.zip"));
        } catch(MalformedURLException malformedurlexception) {
            return;
        }
        try {
            tableImage = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-table.jpg"));
            ballImages[0] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-white.gif"));
            ballImages[1] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-black.gif"));
            ballImages[2] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-pink.gif"));
            ballImages[3] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-blue.gif"));
            ballImages[4] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-brown.gif"));
            ballImages[5] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-green.gif"));
            ballImages[6] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-yellow.gif"));
            ballImages[7] = Toolkit.getDefaultToolkit().createImage(loader.getEntryBytes("snooker-red.gif"));
        } catch(Exception exception) {
            return;
        }
    }

    @Override
	public final void nextTurn() throws IOException {
        app.inputStream.readByte();
        app.inputStream.readByte();
        msgLength = app.inputStream.readShort();
        for(int i = 0; i < msgLength; i++) {
            byte value = app.inputStream.readByte();
            if(i < msgBuffer.length) {
                msgBuffer[i] = value;
            }
        }

        dataLength = app.inputStream.readShort();
        for(int j = 0; j < dataLength; j++) {
            int value = app.inputStream.readInt();
            if(j < dataBuffer.length) {
                dataBuffer[j] = value;
            }
        }

        seatIndex = msgBuffer[0];
        ratings[0] = dataBuffer[0];
        ratings[1] = dataBuffer[1];
        resetTable();
        repaint();
    }

    private void sendShot() {
        if(onTableCount == 1 && ballType[onTable[0]] == 0) {
            if(totals[0] > totals[1]) {
                lastResult = 0;
            } else if(totals[1] > totals[0]) {
                lastResult = 1;
            } else {
                lastResult = -2;
            }
            GraphicsUtil.playSound((byte)1);
            repaint();
            GameUtils.sleepMillis(2000);
            if(isStarted) {
                msgLength = 1;
                msgBuffer[0] = lastResult;
                dataLength = 0;
                app.sendBytes(PacketFactory.build(34, (byte)1, currentPlayer, msgLength, msgBuffer, dataLength, dataBuffer));
            }
            return;
        }
        if(sendPending && ownSeat == currentPlayer) {
            sendPending = false;
            msgLength = 0;
            msgBuffer[msgLength++] = (byte)targetBall;
            msgBuffer[msgLength++] = (byte)firstHitBall;
            msgBuffer[msgLength++] = useRulesPhase ? (byte)1 : 0;
            msgBuffer[msgLength++] = (byte)onTableCount;
            for(int i = 0; i < onTableCount; i++) {
                msgBuffer[msgLength++] = (byte)onTable[i];
            }

            msgBuffer[msgLength++] = (byte)pocketedCount;
            for(int j = 0; j < pocketedCount; j++) {
                msgBuffer[msgLength++] = (byte)pocketed[j];
            }

            dataLength = 0;
            for(int k = 0; k < scores.length; k++) {
                dataBuffer[dataLength++] = scores[k];
            }

            for(int l = 0; l < rewards.length; l++) {
                dataBuffer[dataLength++] = rewards[l];
            }

            for(int i1 = 0; i1 < totals.length; i1++) {
                dataBuffer[dataLength++] = totals[i1];
            }

            for(int j1 = 0; j1 < ratings.length; j1++) {
                dataBuffer[dataLength++] = ratings[j1];
            }

            for(int k1 = 0; k1 < ballPos.length; k1++) {
                for(int l1 = 0; l1 < ballPos[k1].length; l1++) {
                    dataBuffer[dataLength++] = (int)(ballPos[k1][l1] * (double)1000F);
                    dataBuffer[dataLength++] = (int)(ballVel[k1][l1] * (double)1000F);
                }

            }

            app.sendBytes(PacketFactory.build(34, (byte)3, ownSeat, msgLength, msgBuffer, dataLength, dataBuffer));
        }
        updateTurnFlag2();
        repaint();
        if(seats[ownSeat] != null) {
            seats[ownSeat].playTurn();
        }
    }

    @Override
    public final void paint(Graphics g) {
        app.offscreenGraphics.setColor(feltColor);
        app.offscreenGraphics.fillRect(0, 0, getSize().width, getSize().height);
        app.offscreenGraphics.setColor(Color.black);
        Graphics graphics = app.offscreenGraphics;
        if(tableImage != null) {
            graphics.drawImage(tableImage, 0, 0, this);
        }
        for(int i = 0; i < onTableCount; i++) {
            int j = onTable[i];
            if(!GraphicsUtil.rectContains((int)ballPos[j][0], (int)ballPos[j][1], innerBounds)) {
                continue;
            }
            if(ballImages[ballType[j]] != null) {
                graphics.drawImage(ballImages[ballType[j]], toScreenX(ballPos[j][0]) - 8, toScreenY(ballPos[j][1]) - 8, this);
            }
            if(debugMode) {
                graphics.drawString(Integer.toString(j), toScreenX(ballPos[j][0] - (double)5F), toScreenX(ballPos[j][1] + (double)5F));
            }
        }

        frameCount++;
        app.offscreenGraphics.setColor(Color.black);
        long l = 1L;
        if((l = System.currentTimeMillis() - frameStart) <= 0L) {
            l = 1L;
        }
        if(debugMode) {
            app.offscreenGraphics.drawString((new StringBuilder(String.valueOf(Double.toString((frameCount * 1000L) / l)))).append("FPS").toString(), 0, 280);
            app.offscreenGraphics.drawString((new StringBuilder("Power: ")).append(Double.toString(power)).toString(), 50, 280);
            app.offscreenGraphics.drawString((new StringBuilder("Target:")).append(targetBall).append(" 1st hit: ").append(firstHitBall).toString(), 5, 10);
            drawShotLog(app.offscreenGraphics);
        }
        drawAimLine(app.offscreenGraphics);
        Graphics graphics1 = app.offscreenGraphics;
        if(state == 7 || (isMyTurn && state == 2)) {
            int i1 = toScreenY(ballPos[0][0]);
            int j1 = toScreenX(ballPos[0][1]);
            if(cueX != i1 || cueY != j1) {
                drawCueStick(graphics1, cueX - i1, cueY - j1, i1, j1, 8 + flashTimer);
            }
        }
        graphics1 = app.offscreenGraphics;
        graphics1.setColor(Color.black);
        graphics1.fillRect(0, 290, 500, 70);
        graphics1.setColor(Color.white);
        graphics1.fillOval(cueStart.x - 30, cueStart.y - 30, 60, 60);
        graphics1.setColor(Color.lightGray);
        graphics1.fillOval(cueStart.x - 20, cueStart.y - 20, 40, 40);
        graphics1.setColor(Color.black);
        graphics1.drawLine(cueStartScreen[0] - 3, cueStartScreen[1], cueStartScreen[0] + 3, cueStartScreen[1]);
        graphics1.drawLine(cueStartScreen[0], cueStartScreen[1] - 3, cueStartScreen[0], cueStartScreen[1] + 3);
        drawPowerBar(graphics1);
        GraphicsUtil.drawLabelBox(graphics1, statusBox.x, statusBox.y, statusBox.width, statusBox.height, 1, Color.black, Color.cyan, Color.green, helpMessages[aimHint], font9);
        GraphicsUtil.drawLabelBox(graphics1, snookerButton.x, snookerButton.y, snookerButton.width, snookerButton.height, 1, Color.black, Color.cyan, Color.green, "Snooker", font9);
        GraphicsUtil.drawLabelBox(graphics1, twoDButton.x, twoDButton.y, twoDButton.width, twoDButton.height, 1, Color.black, Color.cyan, Color.green, "2D View", font9);
        GraphicsUtil.drawLabelBox(graphics1, shootButton.x, shootButton.y, shootButton.width, shootButton.height, 1, Color.white.darker(), Color.cyan, Color.red, "Shoot", font9);
        GraphicsUtil.drawLabelBox(graphics1, passButton.x, passButton.y, passButton.width, passButton.height, 1, Color.white.darker(), Color.cyan, Color.red, "Pass", font9);
        GraphicsUtil.drawLabelBox(graphics1, debugButton.x, debugButton.y, debugButton.width, debugButton.height, 1, Color.white.darker(), Color.cyan, Color.red, "Debug", font9);
        GraphicsUtil.drawLabelBox(graphics1, aimOnButton.x, aimOnButton.y, aimOnButton.width, aimOnButton.height, 1, Color.white.darker(), Color.cyan, Color.red, "Aim On", font9);
        drawPlayers(graphics1);
        graphics1 = app.offscreenGraphics;
        if(lastResult != -1) {
            if(lastResult >= 0) {
                drawResult(graphics1, app.currentPlayer.table.players[lastResult] == null ? "Robot haha" : app.currentPlayer.table.players[lastResult].label);
            } else {
                drawResult(graphics1, "");
            }
        }
        g.drawImage(app.logStream, 0, 0, this);
        if(l > 10000L) {
            frameStart = System.currentTimeMillis();
            frameCount = 0L;
        }
    }

    private void drawAimLine(Graphics g) {
        if(!isMyTurn) {
            return;
        }
        if(state != 2) {
            return;
        }
        int i = toScreenY(ballPos[0][0]);
        int j = toScreenX(ballPos[0][1]);
        if(cueX == i && cueY == j) {
            return;
        }
        int k = innerBounds.x + tableOrigin.x;
        int l = innerBounds.y + tableOrigin.y;
        int i1 = (innerBounds.x + innerBounds.width) + tableOrigin.x;
        int j1 = (innerBounds.y + innerBounds.height) + tableOrigin.y;
        int k1 = 0;
        int l1 = 0;
        if(cueX == i) {
            k1 = i;
            if(cueY > j) {
                l1 = l;
            } else {
                l1 = j1;
            }
        } else if(cueY == j) {
            l1 = j;
            if(cueX > i) {
                k1 = k;
            } else {
                k1 = i1;
            }
        } else if(cueX < i && cueY > j) {
            k1 = cueX + (((l - cueY) * (i - cueX)) / (j - cueY));
            l1 = cueY + (((i1 - cueX) * (j - cueY)) / (i - cueX));
            if(k1 > i1) {
                k1 = i1;
            }
            if(l1 < l) {
                l1 = l;
            }
        } else if(cueX < i && cueY < j) {
            k1 = cueX + (((j1 - cueY) * (i - cueX)) / (j - cueY));
            l1 = cueY + (((i1 - cueX) * (j - cueY)) / (i - cueX));
            if(k1 > i1) {
                k1 = i1;
            }
            if(l1 > j1) {
                l1 = j1;
            }
        } else if(cueX > i && cueY > j) {
            k1 = cueX + (((l - cueY) * (i - cueX)) / (j - cueY));
            l1 = cueY + (((k - cueX) * (j - cueY)) / (i - cueX));
            if(k1 < k) {
                k1 = k;
            }
            if(l1 < l) {
                l1 = l;
            }
        } else {
            k1 = cueX + (((j1 - cueY) * (i - cueX)) / (j - cueY));
            l1 = cueY + (((k - cueX) * (j - cueY)) / (i - cueX));
            if(k1 < k) {
                k1 = k;
            }
            if(l1 > j1) {
                l1 = j1;
            }
        }
        g.setColor(Color.white);
        g.drawLine(i, j, k1, l1);
        g.drawOval(k1 - 8, l1 - 8, 15, 15);
        // nearest ball along the aiming line
        int i2 = -1;
        double d = 10000D;
        int j2 = (i - cueX) * 100;
        int k2 = (j - cueY) * 100;
        for(int l2 = 0; l2 < onTableCount; l2++) {
            int i3 = onTable[l2];
            if(i3 == 0) {
                continue;
            }
            double d1;
            if((d1 = -((ballPos[0][0] - ballPos[i3][0]) * (double)j2 + (ballPos[0][1] - ballPos[i3][1]) * (double)k2) / ((double)j2 * j2 + (double)k2 * k2)) <= (double)0.0F) {
                continue;
            }
            double d2 = (ballPos[0][0] + d1 * (double)j2) - ballPos[i3][0];
            double d3 = (ballPos[0][1] + d1 * (double)k2) - ballPos[i3][1];
            if(!(d2 * d2 + d3 * d3 > 256D) && d > d1) {
                i2 = i3;
                d = d1;
            }
        }

        if(i2 == -1) {
            return;
        }
        // where the white touches that ball
        double d4 = (double)j2 * j2 + (double)k2 * k2;
        double d5 = ((ballPos[0][0] - ballPos[i2][0]) * (double)j2 + (ballPos[0][1] - ballPos[i2][1]) * (double)k2) * 2D;
        double d6;
        if((d6 = d5 * d5 - d4 * 4D * ((ballPos[0][0] - ballPos[i2][0]) * (ballPos[0][0] - ballPos[i2][0]) + (ballPos[0][1] - ballPos[i2][1]) * (ballPos[0][1] - ballPos[i2][1]) - 256D)) < (double)0.0F) return;
        double d7 = Math.sqrt(d6);
        double d8 = (-d5 - d7) / 2D / d4;
        double d9 = (-d5 + d7) / 2D / d4;
        if(d8 < (double)0.0F) {
            d = d9;
        } else if(d9 < (double)0.0F) {
            d = d8;
        } else if(d8 < d9) {
            d = d8;
        } else {
            d = d9;
        }
        g.drawOval(i + (int)(d * (double)j2) - 8, j + (int)(d * (double)k2) - 8, 15, 15);
    }

    private void drawShotLog(Graphics g) {
        g.setColor(Color.white);
        for(int i = 0; i < shotCount; i++) {
            System.out.println((new StringBuilder(String.valueOf(shotLog[i][0]))).append(",").append(shotLog[i][1]).append(",").append(shotLogPos[i][0]).append(",").append(shotLogPos[i][1]).append(",").append(ballPos[0][0]).append(",").append(ballPos[0][1]).toString());
            g.drawLine(toScreenX(ballPos[shotLog[i][0]][0]), toScreenX(ballPos[shotLog[i][0]][1]), toScreenX(pocketPoints[shotLog[i][1]].x), toScreenX(pocketPoints[shotLog[i][1]].y));
        }

    }

    private static void drawCueStick(Graphics g, int i, int j, int k, int l, int i1) {
        double d = Math.sqrt(i * i + j * j);
        double d1 = i / d;
        double d2 = j / d;
        for(int j1 = 0; j1 < 4; j1++) {
            cueXs[j1] = (int)(((-(cueTipX[j1] - i1)) * d1 - cueTipY[j1] * d2) + k);
            cueYs[j1] = (int)(((-(cueTipX[j1] - i1)) * d2 + cueTipY[j1] * d1) + l);
            stickXs[j1] = (int)(((-(stickBaseX[j1] - i1)) * d1 - stickBaseY[j1] * d2) + k);
            stickYs[j1] = (int)(((-(stickBaseX[j1] - i1)) * d2 + stickBaseY[j1] * d1) + l);
        }

        g.setColor(Color.orange);
        g.fillPolygon(cueXs, cueYs, 4);
        g.setColor(cueColor);
        g.fillPolygon(stickXs, stickYs, 4);
    }

    private void drawPowerBar(Graphics g) {
        g.setColor(Color.cyan);
        g.drawRect(powerBar.x, powerBar.y, powerBar.width, powerBar.height);
        int i = (int)(11D * power);
        if(i > 10) {
            i = 10;
        }
        for(int j = 0; j <= i; j++) {
            if(j < 4) {
                g.setColor(Color.green);
            } else if(j < 8) {
                g.setColor(Color.yellow);
            } else {
                g.setColor(Color.red);
            }
            g.fillRect(powerBar.x + 2, (powerBar.y + powerBar.height) - (j + 1) * 6, powerBar.width - 3, 5);
        }

    }

    private void drawPlayers(Graphics g) {
        if(app.currentPlayer.table == null) {
            return;
        }
        int i = 295;
        for(int j = 0; j < 2; j++) {
            g.setColor(Color.white);
            g.drawRect(349, i - 1, 22, 27);
            if(app.currentPlayer.table.players[j] != null) {
                g.drawImage(Assets.suitImages[app.currentPlayer.table.players[j].imageIndex], 350, i, 20, 25, this);
            } else {
                GraphicsUtil.drawCrossedBox(g, 350, i, 20, 25);
            }
            g.setFont(font9);
            g.setColor(Color.white);
            if(app.currentPlayer.table.players[j] == null) {
                g.drawString("Robot haha", 373, i + 7);
            } else {
                g.drawString(app.currentPlayer.table.players[j].label, 373, i + 7);
            }
            g.drawString((new StringBuilder("Score: ")).append(scores[j]).append("/").append(totals[j]).toString(), 373, i + 17);
            g.drawString((new StringBuilder("Rating: ")).append(ratings[j]).toString(), 373, i + 27);
            if(j == ownSeat) {
                if(ballImages[0] != null) {
                    g.drawImage(ballImages[0], 450, i, this);
                }
                GraphicsUtil.fillTriangle(g, 475, i + 5, -5, -5, -5, 5, Color.green);
                if(targetBall != -1) {
                    if(ballImages[targetBall] != null) {
                        g.drawImage(ballImages[targetBall], 480, i, this);
                    }
                } else {
                    g.setColor(Color.white);
                    g.drawString("?", 480, i);
                }
            }
            i += 35;
        }

    }

    private void applyFriction(double d) {
        for(int i = 0; i < onTableCount; i++) {
            int j = onTable[i];
            double d1 = Math.sqrt(ballVel[j][0] * ballVel[j][0] + ballVel[j][1] * ballVel[j][1]);
            dampVelocity(j, 0, (30D * ballVel[j][0]) / d1, d);
            dampVelocity(j, 1, (30D * ballVel[j][1]) / d1, d);
            if(Math.abs(ballVel[j][0]) + Math.abs(ballVel[j][1]) < (double)1.0F) {
                ballVel[j][0] = ballVel[j][1] = (double)0.0F;
            }
        }

    }

    private void dampVelocity(int i, int j, double d, double d1) {
        double d2 = Math.abs(d);
        if(ballVel[i][j] > (double)0.0F) {
            ballVel[i][j] -= d2 * d1;
            if(ballVel[i][j] < (double)0.0F) {
                ballVel[i][j] = (double)0.0F;
            }
        } else if(ballVel[i][j] < (double)0.0F) {
            ballVel[i][j] += d2 * d1;
            if(ballVel[i][j] > (double)0.0F) {
                ballVel[i][j] = (double)0.0F;
            }
        }
    }

    private void bounceOffCushions(int i) {
        boolean flag = false;
        if((ballPos[i][0] <= (double)0.0F || ballPos[i][0] >= (double)innerBounds.width) && (ballPos[i][1] <= (double)6.0F || ballPos[i][1] >= (double)(innerBounds.height - 6))) {
            pocketBall(i);
            flag = true;
        } else if((ballPos[i][1] <= (double)0.0F || ballPos[i][1] >= (double)(innerBounds.height - 1)) && (ballPos[i][0] <= (double)6.0F || ballPos[i][0] >= (double)(innerBounds.width - 6) || ballPos[i][0] >= (double)(innerBounds.width / 2 - 6 - 1) && ballPos[i][0] <= (double)(innerBounds.width / 2 + 6 + 1))) {
            pocketBall(i);
            flag = true;
        }
        if(flag) return;
        if(ballPos[i][0] <= (double)0.0F) {
            ballPos[i][0] = -ballPos[i][0];
            ballVel[i][0] = Math.abs(ballVel[i][0]);
        }
        if(ballPos[i][0] >= (double)innerBounds.width) {
            ballPos[i][0] = (double)(2 * innerBounds.width) - ballPos[i][0];
            ballVel[i][0] = -Math.abs(ballVel[i][0]);
        }
        if(ballPos[i][1] <= (double)0.0F) {
            ballPos[i][1] = -ballPos[i][1];
            ballVel[i][1] = Math.abs(ballVel[i][1]);
        }
        if(ballPos[i][1] >= (double)innerBounds.height) {
            ballPos[i][1] = (double)(2 * innerBounds.height) - ballPos[i][1];
            ballVel[i][1] = -Math.abs(ballVel[i][1]);
        }
    }

    private void pocketBall(int i) {
        potted[pottedCount++] = i;
        ballVel[i][0] = ballVel[i][1] = (double)0.0F;
        for(int j = 0; j < onTableCount; j++) {
            if(onTable[j] != i) {
                continue;
            }
            for(int k = j + 1; k < onTableCount; k++) {
                onTable[k - 1] = onTable[k];
            }

            onTableCount--;
            return;
        }

    }

    private void respotBall(int i) {
        onTable[onTableCount++] = i;
        if(isSpotFree(spots[ballType[i]][0], spots[ballType[i]][1])) {
            setBallPos(i, spots[ballType[i]][0], spots[ballType[i]][1]);
            clearVelocity(i, (double)0.0F, (double)0.0F);
            return;
        }
        for(int j = 1; j < 7; j++) {
            if(isSpotFree(spots[j][0], spots[j][1])) {
                setBallPos(i, spots[j][0], spots[j][1]);
                clearVelocity(i, (double)0.0F, (double)0.0F);
                return;
            }
        }

        for(int l = 10; l < innerBounds.width - 10; l++) {
            if(isSpotFree((double)l, spots[1][1])) {
                setBallPos(i, l, spots[1][1]);
                clearVelocity(i, (double)0.0F, (double)0.0F);
                return;
            }
        }

    }

    final void placeCueBall(double d, double d1) {
        clearVelocity(0, (double)0.0F, (double)0.0F);
        setBallPos(0, d, d1);
        int list[] = pocketed;
        int value = 0;
        int count = list.equals(onTable) ? onTableCount : list.equals(pocketed) ? pocketedCount : pottedCount;
        // index of the white in the pocketed list
        int index = -1;
        for(int l = 0; l < count; l++) {
            if(list[l] != value) continue;
            index = l;
            break;
        }

        int removed = list[index];
        int oldCount;
        if(list.equals(onTable)) {
            oldCount = onTableCount--;
        } else if(list.equals(pocketed)) {
            oldCount = pocketedCount--;
        } else {
            oldCount = pottedCount--;
        }
        for(int j1 = index; j1 < oldCount; j1++) {
            list[j1] = list[j1 + 1];
        }

        list = onTable;
        value = 0;
        int slot;
        if(list.equals(onTable)) {
            slot = onTableCount++;
        } else {
            slot = pocketedCount++;
        }
        list[slot] = value;
    }

    private void processPotted() {
        if(pottedCount <= 0) {
            return;
        }
        GameUtils.sortIntsPrefix(potted, 0, pottedCount - 1, false);
        while(pottedCount > 0)  {
            int i = potted[--pottedCount];
            if(ballType[i] == 7 || ballType[i] == 0) {
                pocketed[pocketedCount++] = i;
                continue;
            }
            if(useRulesPhase) {
                respotBall(i);
                continue;
            }
            if(ballType[i] == targetBall) {
                if(scores[ownSeat] < 0) {
                    respotBall(i);
                } else {
                    pocketed[pocketedCount++] = i;
                }
                continue;
            }
            respotBall(i);
        }
    }

    @Override
    public final void run() {
        Thread.currentThread();
        long l = 0L;
        lastTime = System.currentTimeMillis();
        while(running) {
            try {
                Thread.sleep(30L);
            } catch(InterruptedException interruptedexception) { }
            if(state == 4) {
                long elapsed = System.currentTimeMillis() - lastTime;
                lastTime = System.currentTimeMillis();
                double frameSeconds = elapsed / 1000D;
                double remaining = frameSeconds;
                int firstBall[] = new int[1];
                int secondBall[] = new int[1];
                while(remaining > 0.001D) {
                    Thread.currentThread();
                    Thread.yield();
                    // earliest ball-ball or ball-cushion event
                    double eventTime = 1E08;
                    int hitA = -1;
                    int hitB = -1;
                    for(int i = 0; i < onTableCount; i++) {
                        int first = onTable[i];
                        for(int j = i + 1; j < onTableCount; j++) {
                            int second = onTable[j];
                            if(ballVel[first][0] * ballVel[first][0] + ballVel[first][1] * ballVel[first][1] < 1D && ballVel[second][0] * ballVel[second][0] + ballVel[second][1] * ballVel[second][1] < 1D) {
                                continue;
                            }
                            double dx = ballPos[first][0] - ballPos[second][0];
                            double dy = ballPos[first][1] - ballPos[second][1];
                            double dvx = ballVel[first][0] - ballVel[second][0];
                            double dvy = ballVel[first][1] - ballVel[second][1];
                            // time of closest approach
                            double closest = -(dvx * dx + dvy * dy) / (dvx * dvx + dvy * dvy);
                            double sepX = ballPos[first][0] + ballVel[first][0] * closest - (ballPos[second][0] + ballVel[second][0] * closest);
                            double sepY = ballPos[first][1] + ballVel[first][1] * closest - (ballPos[second][1] + ballVel[second][1] * closest);
                            if(sepX * sepX + sepY * sepY > 256D) {
                                continue;
                            }
                            // time at which the centres are 16 apart
                            double qa = dvx * dvx + dvy * dvy;
                            double qb = (dx * dvx + dy * dvy) * 2D;
                            double disc;
                            double hitTime;
                            if((disc = qb * qb - qa * 4D * (dx * dx + dy * dy - 256D)) < 0D) {
                                hitTime = -10000D;
                            } else {
                                double root = Math.sqrt(disc);
                                double t1 = (-qb - root) / 2D / qa;
                                double t2 = (-qb + root) / 2D / qa;
                                if(!(t1 < 0D)) {
                                    if(t2 < 0D) {
                                        hitTime = t1;
                                    } else if(t1 < t2) {
                                        hitTime = t1;
                                    } else {
                                        hitTime = t2;
                                    }
                                } else {
                                    hitTime = t2;
                                }
                            }
                            double nextDx = dx + 0.0001D * dvx;
                            double nextDy = dy + 0.0001D * dvy;
                            // an immediate contact only counts while the balls are still closing in
                            if((!(hitTime < 0.0001D) || !(dx * dx + dy * dy < nextDx * nextDx + nextDy * nextDy)) && !(hitTime < 0D) && !(hitTime >= eventTime) && eventTime > hitTime) {
                                eventTime = hitTime;
                                hitA = first;
                                hitB = second;
                            }
                        }
                    }

                    for(int i = 0; i < onTableCount; i++) {
                        int ball = onTable[i];
                        double wallTime = 1E08;
                        if(ballVel[ball][0] * ballVel[ball][0] + ballVel[ball][1] * ballVel[ball][1] < 1D) {
                            continue;
                        }
                        if(ballVel[ball][0] < 0D) {
                            if((wallTime = -ballPos[ball][0] / ballVel[ball][0]) < 0.0001D) {
                                ballVel[ball][0] = Math.abs(ballVel[ball][0]);
                            }
                        } else if(ballVel[ball][0] > 0D && (wallTime = (innerBounds.width - 1 - ballPos[ball][0]) / ballVel[ball][0]) < 0.0001D) {
                            ballVel[ball][0] = -Math.abs(ballVel[ball][0]);
                        }
                        if(ballVel[ball][1] < 0D) {
                            if(wallTime > -ballPos[ball][1] / ballVel[ball][1] && (wallTime = -ballPos[ball][1] / ballVel[ball][1]) < 0.0001D) {
                                ballVel[ball][1] = Math.abs(ballVel[ball][1]);
                            }
                        } else if(ballVel[ball][1] > 0D && wallTime > (innerBounds.height - 1 - ballPos[ball][1]) / ballVel[ball][1] && (wallTime = (innerBounds.height - 1 - ballPos[ball][1]) / ballVel[ball][1]) < 0.0001D) {
                            ballVel[ball][1] = -Math.abs(ballVel[ball][1]);
                        }
                        if(wallTime >= 0D && eventTime > wallTime) {
                            eventTime = wallTime;
                            hitA = ball;
                            hitB = -1;
                        }
                    }

                    firstBall[0] = hitA;
                    secondBall[0] = hitB;
                    double step = hitA == -1 && hitB == -1 ? -1D : eventTime;
                    if(debugMode) {
                        System.out.println((new StringBuilder("ct=")).append(remaining).append(",mt=").append(step).append(",").toString());
                        System.out.println((new StringBuilder("(A,B)=(")).append(firstBall[0]).append(",").append(secondBall[0]).append("),").toString());
                    }
                    if(!(step > remaining) && (firstBall[0] != -1 || secondBall[0] != -1)) {
                        if(debugMode) {
                            System.out.println((new StringBuilder("Before Move A(")).append(ballPos[firstBall[0]][0]).append(",").append(ballPos[firstBall[0]][1]).append(">").append(ballVel[firstBall[0]][0]).append(",").append(ballVel[firstBall[0]][1]).append("),").toString());
                            if(secondBall[0] != -1) {
                                System.out.println((new StringBuilder("Before Move B(")).append(ballPos[secondBall[0]][0]).append(",").append(ballPos[secondBall[0]][1]).append(">").append(ballVel[secondBall[0]][0]).append(",").append(ballVel[secondBall[0]][1]).append("),").toString());
                            }
                        }
                        moveBalls(step);
                        if(secondBall[0] == -1) {
                            bounceOffCushions(firstBall[0]);
                        } else {
                            if(debugMode) {
                                System.out.println((new StringBuilder("After Move A(")).append(ballPos[firstBall[0]][0]).append(",").append(ballPos[firstBall[0]][1]).append(">").append(ballVel[firstBall[0]][0]).append(",").append(ballVel[firstBall[0]][1]).append("),").toString());
                                System.out.println((new StringBuilder("After Move B(")).append(ballPos[secondBall[0]][0]).append(",").append(ballPos[secondBall[0]][1]).append(">").append(ballVel[secondBall[0]][0]).append(",").append(ballVel[secondBall[0]][1]).append("),").toString());
                            }
                            if(firstBall[0] == 0 && firstHitBall == -1) {
                                firstHitBall = secondBall[0];
                            } else if(secondBall[0] == 0 && firstHitBall == -1) {
                                firstHitBall = firstBall[0];
                            }
                            // exchange the velocity components along the line of centres
                            int k1 = firstBall[0];
                            int k3 = secondBall[0];
                            double d1 = ballPos[k1][0] - ballPos[k3][0];
                            double d2 = ballPos[k1][1] - ballPos[k3][1];
                            double d3 = Math.sqrt(d1 * d1 + d2 * d2);
                            double normalX = d1 / d3;
                            double normalY = d2 / d3;
                            double tangentX = -normalY;
                            double tangentA = ballVel[k1][0] * tangentX + ballVel[k1][1] * normalX;
                            double normalA = ballVel[k1][0] * normalX + ballVel[k1][1] * normalY;
                            double tangentB = ballVel[k3][0] * tangentX + ballVel[k3][1] * normalX;
                            double normalB = ballVel[k3][0] * normalX + ballVel[k3][1] * normalY;
                            double newNormalA = (normalB * 2D + normalA * 0D) / 2D;
                            double newNormalB = (normalA * 2D + normalB * 0D) / 2D;
                            ballVel[k1][0] = newNormalA * normalX + tangentA * tangentX;
                            ballVel[k1][1] = newNormalA * normalY + tangentA * normalX;
                            ballVel[k3][0] = newNormalB * normalX + tangentB * tangentX;
                            ballVel[k3][1] = newNormalB * normalY + tangentB * normalX;
                            if(Math.abs(ballVel[k1][0]) < 0.5D) {
                                ballVel[k1][0] = 0D;
                            }
                            if(Math.abs(ballVel[k1][1]) < 0.5D) {
                                ballVel[k1][1] = 0D;
                            }
                            if(Math.abs(ballVel[k3][0]) < 0.5D) {
                                ballVel[k3][0] = 0D;
                            }
                            if(Math.abs(ballVel[k3][1]) < 0.5D) {
                                ballVel[k3][1] = 0D;
                            }
                            if(debugMode) {
                                System.out.println((new StringBuilder("After Collision A(")).append(ballPos[firstBall[0]][0]).append(",").append(ballPos[firstBall[0]][1]).append(">").append(ballVel[firstBall[0]][0]).append(",").append(ballVel[firstBall[0]][1]).append("),").toString());
                                System.out.println((new StringBuilder("After Collision B(")).append(ballPos[secondBall[0]][0]).append(",").append(ballPos[secondBall[0]][1]).append(">").append(ballVel[secondBall[0]][0]).append(",").append(ballVel[secondBall[0]][1]).append("),").toString());
                            }
                        }
                        remaining -= step;
                        applyFriction(step);
                        continue;
                    }
                    if(debugMode && firstBall[0] >= 0) {
                        System.out.println((new StringBuilder("Before Move A(")).append(ballPos[firstBall[0]][0]).append(",").append(ballPos[firstBall[0]][1]).append(">").append(ballVel[firstBall[0]][0]).append(",").append(ballVel[firstBall[0]][1]).append("),").toString());
                    }
                    if(moveBalls(remaining)) {
                        applyFriction(remaining);
                        if(debugMode && firstBall[0] >= 0) {
                            System.out.println((new StringBuilder("After Move A(")).append(ballPos[firstBall[0]][0]).append(",").append(ballPos[firstBall[0]][1]).append(">").append(ballVel[firstBall[0]][0]).append(",").append(ballVel[firstBall[0]][1]).append("),").toString());
                        }
                    } else {
                        // all balls stopped: score the shot and pass on the turn
                        rateShot();
                        processPotted();
                        if(whiteOffTable()) {
                            if(debugMode) {
                                System.out.println("White Off Table");
                            }
                            aimHint = 3;
                            state = 5;
                            useRulesPhase = false;
                            updateTargetBall();
                        } else if(targetBall == 7 && scores[ownSeat] > 0) {
                            aimHint = 4;
                            state = 6;
                            useRulesPhase = true;
                        } else {
                            if(debugMode) {
                                System.out.println("Change to Aim State.");
                            }
                            aimHint = 1;
                            state = 2;
                            useRulesPhase = false;
                            aiming = true;
                            updateTargetBall();
                        }
                        isMyTurn = false;
                        if(ownSeat == currentPlayer && !partnerMode) {
                            sendTableState();
                        } else if(seats[ownSeat] != null) {
                            sendTableState();
                        } else {
                            readState();
                            if(scores[ownSeat] <= 0) {
                                ownSeat = (byte)((ownSeat + 1) % 2);
                            }
                            sendShot();
                        }
                        repaint();
                    }
                    break;
                }
                repaint(0, 0, 500, 290);
                continue;
            }
            if(state == 7) {
                if((flashTimer -= 5) <= 0) {
                    flashTimer = 0;
                    lastTime = System.currentTimeMillis();
                    state = 4;
                    continue;
                }
                repaint(0, 0, 500, 290);
            }
        }
    }

    @Override
	public final void refresh() {
        running = false;
    }

    @Override
	public final void onSeatChanged(byte seat) {
    }

    private void sendTableState() {
        msgLength = 3;
        msgBuffer[0] = 0;
        msgBuffer[1] = state;
        msgBuffer[2] = (byte)targetBall;
        dataLength = 2;
        dataBuffer[dataLength++] = 0;
        dataBuffer[dataLength++] = scores[ownSeat];
        dataBuffer[dataLength++] = totals[ownSeat];
        for(int i = 0; i < ballType.length; i++) {
            dataBuffer[dataLength++] = (int)(ballPos[i][0] * (double)1000F);
            dataBuffer[dataLength++] = (int)(ballPos[i][1] * (double)1000F);
        }

        dataBuffer[dataLength++] = onTableCount;
        for(int j = 0; j < onTableCount; j++) {
            dataBuffer[dataLength++] = onTable[j];
        }

        dataBuffer[dataLength++] = pocketedCount;
        for(int k = 0; k < pocketedCount; k++) {
            dataBuffer[dataLength++] = pocketed[k];
        }

        app.sendBytes(PacketFactory.build(34, (byte)4, ownSeat, msgLength, msgBuffer, dataLength, dataBuffer));
    }

    private void setBallPos(int i, double d, double d1) {
        ballPos[i][0] = d;
        ballPos[i][1] = d1;
    }

    private void clearVelocity(int i, double d, double d1) {
        ballVel[i][0] = (double)0.0F;
        ballVel[i][1] = (double)0.0F;
    }

    private void updateTurnFlag2() {
        isMyTurn = ownSeat == currentPlayer && !partnerMode;
    }

    private void addScore(byte seat, int i) {
        scores[seat] = i;
        totals[seat] += i;
    }

    private void updateTargetBall() {
        targetBall = 1;
        for(int i = 0; i < onTableCount; i++) {
            targetBall = Math.max(targetBall, ballType[onTable[i]]);
        }

    }

    @Override
    public final void update(Graphics g) {
        paint(g);
    }

    final void onAimMove(MouseEvent event) {
        if(ownSeat == currentPlayer && !partnerMode) {
            if(!aiming) {
                return;
            }
            int i = event.getX();
            int j = event.getY();
            if(GameUtils.isInsideRect(i, j, 0, 0, 500, 290)) {
                cueX = i;
                cueY = j;
                repaint();
            }
            return;
        }
    }

    final void onClick(MouseEvent event) {
        int i = event.getX();
        int j = event.getY();
        if(GraphicsUtil.rectContains(i, j, debugButton)) {
            debugMode = !debugMode;
            if(seats[(currentPlayer + 1) % 2] != null) {
                seats[(currentPlayer + 1) % 2].computeOffset(dataBuffer);
            }
            repaint();
            return;
        }
        if(partnerMode) {
            return;
        }
        if(!isMyTurn) {
            return;
        }
        if(state == 2) {
            if(debugMode) {
                System.out.println("Click:StateAim");
            }
            if(GraphicsUtil.rectContains(i, j, powerBar)) {
                power = (double)1.0F - (double)(j - powerBar.y) / (double)powerBar.height;
                repaint();
                return;
            }
            if(GameUtils.isInsideRect(i, j, 0, 0, 500, 290)) {
                aiming = !aiming;
                if(aiming) {
                    aimHint = 1;
                } else {
                    aimHint = 2;
                }
                cueX = i;
                cueY = j;
                repaint();
                return;
            }
            if(GraphicsUtil.rectContains(i, j, shootButton)) {
                double d;
                if(Math.abs(d = Math.sqrt((toScreenX(ballPos[0][0]) - cueX) * (toScreenX(ballPos[0][0]) - cueX) + (toScreenY(ballPos[0][1]) - cueY) * (toScreenY(ballPos[0][1]) - cueY))) < (double)8F) {
                    return;
                }
                dataBuffer[0] = (int)(((double)300F * power * (toScreenX(ballPos[0][0]) - cueX)) / d);
                dataBuffer[1] = (int)(((double)300F * power * (toScreenX(ballPos[0][1]) - cueY)) / d);
                ballVel[0][0] = dataBuffer[0];
                ballVel[0][1] = dataBuffer[1];
                repaint();
                firstHitBall = -1;
                aiming = false;
                startCueAnimation();
                return;
            }
        } else
        if(state == 5) {
            double d1 = toTableX(i);
            double d2 = toTableY(j);
            double d3 = d1;
            // white may only be placed inside the semi-circle
            if(((baulkCentre[0] - d3) * (baulkCentre[0] - d3) + (baulkCentre[1] - d2) * (baulkCentre[1] - d2) >= 2500D ? false : !(d3 > 93D)) && isSpotFree(toTableX(i), toTableY(j))) {
                placeCueBall(toTableX(i), toTableY(j));
                aimHint = 1;
                state = 2;
                aiming = true;
                repaint();
                return;
            }
        } else
        if(state == 6) {
            double d4 = toTableX(i);
            double d5 = toTableY(j);
            double d6 = d4;
            int k = -1;
            for(int l = 0; l < onTableCount; l++) {
                int i1 = onTable[l];
                if((ballPos[i1][0] - d6) * (ballPos[i1][0] - d6) + (ballPos[i1][1] - d5) * (ballPos[i1][1] - d5) < (double)256F) {
                    k = i1;
                    break;
                }
            }

            if(k == -1) {
                return;
            }
            if(ballType[k] == 7) {
                return;
            }
            if(ballType[k] == 0) {
                return;
            }
            targetBall = ballType[k];
            aimHint = 1;
            state = 2;
            aiming = true;
            repaint();
            return;
        }
    }

    final boolean isSpotFree(double d, double d1) {
        for(int i = 0; i < onTableCount; i++) {
            int j = onTable[i];
            if((ballPos[j][0] - d) * (ballPos[j][0] - d) + (ballPos[j][1] - d1) * (ballPos[j][1] - d1) < (double)256F) {
                return false;
            }
        }

        return true;
    }
}
