/*
 * Runs one client's real-time strategy match inside the room frame. The constructor lays the panel
 * out, loads images from a resource archive, creates the player states, world map and minimap, and
 * starts a thread that runs run(). Every cycle, run() moves unit jobs (move, attack, mine, chop
 * wood, construct, repair) and building jobs (train, upgrade, finish construction, tower fire)
 * forward by the wall clock, sleeps 50 ms and asks for a repaint. paint draws everything into the
 * frame's offscreen image, then copies it to the screen. Mouse and key handlers on the AWT thread
 * change the same map, selection and job fields that the loop thread reads. refresh stops the
 * loop.
 */
package client;

import app.ArchiveLoader;
import app.GameConfig;
import app.GameUtils;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

public final class WarGamePanel extends AbstractGamePanel implements Runnable {

   /**
    * Room this panel lives in. It supplies the current player and table, the input stream read by
    * nextTurn, and the offscreen image and graphics that paint draws into.
    */
   GameRoom frame;
   /**
    * Number of valid entries at the front of stateBytes after the last nextTurn. Entries past it
    * can be left over from an earlier, longer message.
    */
   private short stateCount;
   private byte[] stateBytes;
   private short valueCount;
   private int[] values;
   WorldMap map;
   Minimap minimap;
   Image goldImage;
   Image woodImage;
   Image foodImage;
   Image landImage;
   Image stopImage;
   Image buildImage;
   Image backImage;
   Image[] buildingImages;
   Image[] charImages;
   Image[][][] charFrames;
   PlayerState[] players;
   private Thread thread;
   /**
    * Cleared by refresh, which runs on a different thread from the run() loop. The field is
    * volatile, so the loop sees the change and leaves after its current cycle.
    */
   private volatile boolean running;
   int defaultSpeed;
   /**
    * Holds six slots, but refreshBuildSlots only ever fills indexes 0 and 1. refresh clears every
    * slot.
    */
   private TaskWorker[] buildSlots;
   Byte tickByte;
   private KeyHandler keyHandler;
   /**
    * The static tables below are indexed by unit kind (0 to 3) or building kind (0 to 8). The run
    * loop, paint and the command panel read them on every cycle.
    */
   static final int[][] BUILD_SIZES;
   static final String[] UNIT_NAMES;
   static final int[] UNIT_COSTS;
   static final int[] UNIT_SPEEDS;
   static final int[] UNIT_RANGES;
   static final int[] UNIT_LEVEL_REQS;
   static final int[] UNIT_TYPE_IDS;
   static final int[] UNIT_DAMAGE;
   /**
    * A value of 1 makes a unit attack by launching a missile (job phase 4) instead of striking at
    * once. Only unit kind 2 has the flag.
    */
   static final byte[] UNIT_RANGED_FLAGS;
   /**
    * Lower and upper bounds of the damage roll for each unit kind. The strike passes
    * randomInt(upper - lower + 1) + lower to takeDamage. For unit kind 1 that is randomInt(16) +
    * 5.
    */
   static final int[][] UNIT_ATTACK_RANGE;
   /**
    * Index 0 is the extra edge-to-edge gap a melee unit closes before striking. Index 1 is the gap
    * beyond which any attacker goes back to chasing. Unit kind 2 uses (0 + 128) * 2 / 3 = 85 as
    * its firing distance.
    */
   static final int[][] UNIT_RANGE_BANDS;
   /**
    * Milliseconds a unit waits after a strike before it strikes or fires again.
    */
   static final int[] UNIT_COOLDOWN;
   /**
    * Width and height of the dot grid drawn over the placement preview, indexed by building kind.
    */
   static final int[][] ICON_SIZES;
   static final String[] BUILD_NAMES;
   static final int[] BUILD_HP;
   static final int[] BUILD_GOLD_COST;
   static final int[] BUILD_WOOD_COST;
   static final int[] BUILD_FOOD_COST;
   /**
    * Sets both the construction and the repair rate. A building raised from a quarter of maxHealth
    * to full takes BUILD_TIME seconds of builder time.
    */
   static final int[] BUILD_TIME;
   /**
    * Unit kinds that command row 1 can train, indexed by building kind and then by command column.
    */
   static final int[][] TRAIN_OPTIONS;
   /**
    * Building kind that a command row 2 upgrade turns this building into. Only kind 7 has an
    * entry, which turns it into kind 8.
    */
   static final int[][] BUILD_COMMANDS;
   /**
    * Upgrade time in seconds, parallel to BUILD_COMMANDS.
    */
   static final int[][] COMMAND_DURATIONS;
   static final int[][] ITEM_LEVELS;
   /**
    * Damage roll bounds for a building's attack. Only kind 8 has any.
    */
   static final int[][] ATTACK_TARGETS;
   /**
    * Minimum and maximum center distance at which a kind 8 building picks and keeps a target.
    */
   static final int[][] ATTACK_RANGES;
   /**
    * Used as the kind 8 building's wait, in milliseconds, between strikes.
    */
   static final int[] BUILD_TRAIN_TIME;
   /**
    * A value of 1 makes the building fire missiles that travel from one tile above its center.
    */
   static final byte[] BUILDING_FLAGS;
   private static final Color BACKGROUND;
   static final Color[] PLAYER_COLORS;
   /**
    * Area right of the 128 px minimap where paint shows the selected object's picture, name,
    * health and progress bars.
    */
   static final Rectangle INFO_PANEL;
   /**
    * A 4 by 4 grid of 32 px cells. commandRow and commandColumn map click positions onto it.
    */
   static final Rectangle COMMAND_PANEL;


   /**
    * The steps run in order. The panel is sized by layoutRoomPanels before the offscreen image is
    * created from getSize(). loadResources builds the map and starts the game thread, so the loop
    * is already running when the input listeners are attached at the end.
    */
   public WarGamePanel(GameRoom room) {
      this.stateBytes = new byte[80];
      this.values = new int[80];
      this.buildingImages = new Image[9];
      this.charImages = new Image[4];
      this.charFrames = new Image[4][1][2];
      this.thread = null;
      this.running = true;
      this.defaultSpeed = 1;
      this.buildSlots = new TaskWorker[6];
      this.tickByte = new Byte((byte)1);
      this.frame = room;
      this.setLayout((java.awt.LayoutManager)null);
      room.layoutRoomPanels(this, 600, 500);
      this.setBackground(BACKGROUND);
      room.setTitle(GameConfig.titles[room.currentPlayer.table.gameKind]);
      // The offscreen image takes its size from the panel after layoutRoomPanels has set it.
      // Creating it earlier would give an image of the wrong size.
      room.logStream = room.createImage(this.getSize().width, this.getSize().height);
      room.offscreenGraphics = room.logStream.getGraphics();
      room.topPanel.add(this);
      // Also creates the players, map and minimap and starts the run() thread. paint returns early
      // on a null map or minimap, but drawHud and the resource strip need the players array.
      this.loadResources();
      room.lobbyPanel.hidePanel();
      this.setVisible(true);
      room.pack();
      room.focusInput();
      this.addMouseListener(new MouseClickHandler(this));
      this.addMouseMotionListener(new MouseMoveHandler(this));
      this.keyHandler = new KeyHandler(this);
      // Keys reach the game through the room's input field, which focusInput gives focus to.
      // refresh removes this listener again.
      room.inputField.addKeyListener(this.keyHandler);
   }

   /**
    * Sets isStarted and then creates a TaskWorker for each of seats 0 and 1 only when that seat is
    * empty and isStarted is true. With all six seats filled, isStarted is true only for seat 0
    * outside partner mode. For example, seat 0 empty and seat 1 held by this client gives
    * isStarted true, and buildSlots[0] gets a worker. If no seat is occupied at all, isStarted
    * stays false.
    */
   private void refreshBuildSlots() {
      boolean allSeated = true;
      this.isStarted = false;

      // with an empty seat, the first occupied seat decides who starts
      outer:
      for(byte seat = 0; seat < 6; ++seat) {
         if(this.frame.currentPlayer.table.players[seat] == null) {
            allSeated = false;

            for(byte other = 0; other < 6; ++other) {
               if(this.frame.currentPlayer.table.players[other] != null) {
                  if(this.frame.currentPlayer.table.players[other] == this.frame.currentPlayer) {
                     this.isStarted = true;
                     break outer;
                  }

                  this.isStarted = false;
                  break outer;
               }
            }
         }
      }

      if(allSeated && this.currentPlayer == 0 && !this.partnerMode) {
         this.isStarted = true;
      }

      for(byte seat = 0; seat < 2; ++seat) {
         if(this.frame.currentPlayer.table.players[seat] == null && this.isStarted) {
            this.buildSlots[seat] = new TaskWorker(this, seat);
         } else {
            this.buildSlots[seat] = null;
         }
      }

   }

   /**
    * Integer division by 129 / 4 = 32. For example, x = 500 gives (500 - 463) / 32 = 1, and the
    * far edge x = 591 gives 4.
    */
   private static int commandColumn(int x) {
      return (x - COMMAND_PANEL.x) / (COMMAND_PANEL.width / 4);
   }

   private static int commandRow(int y) {
      return (y - COMMAND_PANEL.y) / (COMMAND_PANEL.height / 4);
   }

   /**
    * Does nothing. This panel moves the game forward from run() and the input handlers instead.
    */
   @Override
   public final void startRound() {
   }

   @Override
   public final void endRound() {
   }

   @Override
   public final void playCard(byte first, byte second) {
   }

   /**
    * Images come from an archive URL resolved against GameConfig.baseUrl. A malformed URL leaves
    * every image null, and any failure while reading entries is printed and leaves the remaining
    * images null. Either way, players, map, minimap and the thread are still set up.
    */
   private void loadResources() {
      ArchiveLoader archive;
      try {
         archive = new ArchiveLoader(new URL(GameConfig.baseUrl, "jars/warexp-resource.zip"));
      } catch (MalformedURLException e) {
         archive = null;
      }

      if(archive != null) {
         try {
            this.goldImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("gold0.gif"));
            this.woodImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("wood0.gif"));
            this.foodImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("food0.gif"));
            this.landImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("land0.gif"));
            this.buildImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("build.gif"));
            this.stopImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("stop.gif"));
            this.backImage = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("back.gif"));

            byte index;
            for(index = 0; index < this.buildingImages.length; ++index) {
               // Loads build0.gif to build8.gif, one image per building kind.
               this.buildingImages[index] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("build" + Byte.toString(index) + ".gif"));
            }

            for(index = 0; index < this.charImages.length; ++index) {
               this.charImages[index] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("char" + Integer.toString(index) + ".gif"));
            }

            // Only unit kind 3 gets frame images. With sizes [4][1][2], these are char3_0_0.gif
            // and char3_0_1.gif, and the rows for the other kinds stay null. paint reads these
            // frames only for kind 3.
            for(index = 0; index < this.charFrames.length; ++index) {
               if(index == 3) {
                  for(byte direction = 0; direction < this.charFrames[index].length; ++direction) {
                     for(byte frameNo = 0; frameNo < this.charFrames[index][direction].length; ++frameNo) {
                        this.charFrames[index][direction][frameNo] = Toolkit.getDefaultToolkit().createImage(archive.getEntryBytes("char" + Integer.toString(index) + "_" + Integer.toString(direction) + "_" + Integer.toString(frameNo) + ".gif"));
                     }
                  }
               }
            }
         } catch (Exception e) {
            System.out.println(e);
         }
      }

      // A turnIndex below 6 is the seat itself. Anything else is mapped to a seat through
      // seatFlags and turns on partnerMode, which shows the scoreboard in drawHud and stops
      // refreshBuildSlots from starting on a full table.
      if(this.frame.currentPlayer.turnIndex < 6) {
         this.currentPlayer = this.frame.currentPlayer.turnIndex;
         this.partnerMode = false;
      } else {
         this.currentPlayer = this.frame.currentPlayer.table.seatFlags[this.frame.currentPlayer.turnIndex];
         this.partnerMode = true;
      }

      // One PlayerState per seat. The array index is the player number used by PLAYER_COLORS and
      // by every object's player field.
      this.players = new PlayerState[this.frame.currentPlayer.table.seatCount];

      // Every player starts with 200 gold (resources) and 200 wood (capacity).
      for(byte index = 0; index < this.players.length; ++index) {
         this.players[index] = new PlayerState(this, index);
         this.players[index].resources = 200;
         this.players[index].capacity = 200;
      }

      // The view shows 600 by 350 pixels at the top-left of the panel. The minimap sits at y =
      // 351, directly below it.
      this.map = new WorldMap(this, this);
      this.map.viewX = 0;
      this.map.viewY = 0;
      this.map.viewWidth = 600;
      this.map.viewHeight = 350;
      this.map.scrollX = 0;
      this.map.scrollY = 0;
      this.minimap = new Minimap(this, this.map, 0, 351);
      // Must come after currentPlayer and partnerMode are set above, because it reads both.
      this.refreshBuildSlots();
      // Started last because run() reads this.map and the players array from its very first cycle.
      this.thread = new Thread(this);
      this.thread.start();
   }

   /**
    * Reads one message in a fixed order: two seat bytes, a short count followed by that many
    * bytes, then a short count followed by that many ints. The buffers only grow, so a shorter
    * message leaves older entries past the new count. A negative count reads nothing.
    */
   @Override
   public final void nextTurn() throws IOException {
      this.seatIndex = this.frame.inputStream.readByte();
      this.ownSeat = this.frame.inputStream.readByte();
      this.stateCount = this.frame.inputStream.readShort();
      if(this.stateCount > this.stateBytes.length) {
         this.stateBytes = new byte[this.stateCount];
      }

      for(int i = 0; i < this.stateCount; ++i) {
         this.stateBytes[i] = this.frame.inputStream.readByte();
      }

      this.valueCount = this.frame.inputStream.readShort();
      if(this.valueCount > this.values.length) {
         this.values = new int[this.valueCount];
      }

      for(int i = 0; i < this.valueCount; ++i) {
         this.values[i] = this.frame.inputStream.readInt();
      }

      this.repaint();
   }

   /**
    * Paints in layers into the frame's offscreen image: background, map tiles, buildings, units,
    * the black bottom area, the info or map panel, the resource strip, the status bar, the minimap
    * and the HUD. Then it copies the whole image to the screen. Any exception is printed and that
    * frame is not shown.
    */
   @Override
   public final void paint(Graphics graphics) {
      try {
         this.frame.offscreenGraphics.setColor(BACKGROUND);
         this.frame.offscreenGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
         this.frame.offscreenGraphics.setColor(Color.white);
         if(this.map != null) {
            WorldMap view = this.map;
            Graphics offscreen = this.frame.offscreenGraphics;
            // Example with 32 px tiles, viewX 100 and viewWidth 600: firstCol is 3, lastCol is 3 +
            // 18 = 21 and coveredWidth is 576. That leaves a 24 px strip for the partial column.
            // Tiles start at scrollX with no sub-tile offset, so the picture scrolls in whole
            // tiles.
            int firstCol = view.viewX / view.tileWidth;
            int firstRow = view.viewY / view.tileHeight;
            int lastCol = firstCol + view.viewWidth / view.tileWidth;
            int lastRow = firstRow + view.viewHeight / view.tileHeight;
            int coveredWidth = (lastCol - firstCol) * view.tileWidth;
            int coveredHeight = (lastRow - firstRow) * view.tileHeight;
            offscreen.setColor(Color.lightGray);
            offscreen.fillRect(view.scrollX, view.scrollY, view.viewWidth, view.viewHeight);

            // whole tiles first, then the partly visible last column and row
            int col;
            for(col = firstCol; col < lastCol; ++col) {
               int screenX = view.scrollX + (col - firstCol) * view.tileWidth;
               int row;
               for(row = firstRow; row < lastRow; ++row) {
                  int screenY = view.scrollY + (row - firstRow) * view.tileHeight;
                  TileSprite tile = view.tiles[col][row];
                  // Whole tiles are drawn at their source size.
                  tile.drawTile(offscreen, screenX, screenY, tile.source.tileWidth, tile.source.tileHeight);
               }

               // After the inner loop, row equals lastRow. The partly visible bottom tile of this
               // column is drawn cut to the leftover height.
               if(view.viewHeight > coveredHeight) {
                  view.tiles[col][row].drawTile(offscreen, screenX, view.scrollY + coveredHeight, view.tileWidth, view.viewHeight - coveredHeight);
               }
            }

            // After the outer loop, col equals lastCol. This fills the partly visible right-hand
            // column.
            if(view.viewWidth > coveredWidth) {
               for(int row = firstRow; row < lastRow; ++row) {
                  int screenY = view.scrollY + (row - firstRow) * view.tileHeight;
                  view.tiles[col][row].drawTile(offscreen, view.scrollX + coveredWidth, screenY, view.viewWidth - coveredWidth, view.tileHeight);
               }
            }

            // Bottom-right corner tile, needed only when both a column and a row are partly
            // visible.
            if(view.viewWidth > coveredWidth && view.viewHeight > coveredHeight) {
               view.tiles[lastCol][lastRow].drawTile(offscreen, view.scrollX + coveredWidth, view.scrollY + coveredHeight, view.viewWidth - coveredWidth, view.viewHeight - coveredHeight);
            }

            Enumeration buildingEnum = view.buildings.elements();
            while(buildingEnum.hasMoreElements()) {
               Projectile building = (Projectile)buildingEnum.nextElement();
               // A building with status 2 is skipped. Any other building is drawn when at least
               // one of its four corners lies inside the view, with inclusive bounds. An object
               // that covers the whole view with all four corners outside it is not drawn.
               if(building.status != 2 && (building.gridX >= view.viewX && building.gridX <= view.viewX + view.viewWidth && building.gridY >= view.viewY && building.gridY <= view.viewY + view.viewHeight
                     || building.gridX + building.gridW >= view.viewX && building.gridX + building.gridW <= view.viewX + view.viewWidth && building.gridY >= view.viewY && building.gridY <= view.viewY + view.viewHeight
                     || building.gridX >= view.viewX && building.gridX <= view.viewX + view.viewWidth && building.gridY + building.gridH >= view.viewY && building.gridY + building.gridH <= view.viewY + view.viewHeight
                     || building.gridX + building.gridW >= view.viewX && building.gridX + building.gridW <= view.viewX + view.viewWidth && building.gridY + building.gridH >= view.viewY && building.gridY + building.gridH <= view.viewY + view.viewHeight)) {
                  int screenX = building.map.toScreenX(building.getPosX());
                  int screenY = building.map.toScreenY(building.getPosY());
                  offscreen.drawImage(building.icon, screenX, screenY, building.map.view);
                  // Status 0 marks a building under construction. It is covered with a dot grid in
                  // its owner's color.
                  if(building.status == 0) {
                     GraphicsUtil.fillDotGrid(offscreen, screenX, screenY, building.gridW, building.gridH, 3, PLAYER_COLORS[building.player]);
                  }

                  // Health bar width is gridW * health / maxHealth. For example, gridW 64 at 750
                  // of 1500 health draws 32 px. Objects with a negative player get no bar.
                  if(building.player >= 0) {
                     offscreen.setColor(PLAYER_COLORS[building.player]);
                     offscreen.fillRect(screenX, screenY, building.gridW * building.health / building.maxHealth, 4);
                  }

                  if(building.selected) {
                     offscreen.setColor(Color.white);
                     offscreen.drawRect(screenX, screenY, building.gridW, building.gridH);
                  }

                  // A building in attack job 2, phase 4 has a missile in flight, and
                  // paintDirection draws it.
                  if(building.job == 2 && building.jobPhase == 4) {
                     building.paintDirection(offscreen);
                  }
               }
            }

            Enumeration unitEnum = view.units.elements();
            while(unitEnum.hasMoreElements()) {
               Walker unit = (Walker)unitEnum.nextElement();
               // Besides the corner test, a unit is drawn only when its status is 1, and not while
               // it is mining inside a mine (job 3, phase 3).
               if(unit.status == 1 && (unit.job != 3 || unit.jobPhase != 3) && (unit.gridX >= view.viewX && unit.gridX <= view.viewX + view.viewWidth && unit.gridY >= view.viewY && unit.gridY <= view.viewY + view.viewHeight
                     || unit.gridX + unit.gridW >= view.viewX && unit.gridX + unit.gridW <= view.viewX + view.viewWidth && unit.gridY >= view.viewY && unit.gridY <= view.viewY + view.viewHeight
                     || unit.gridX >= view.viewX && unit.gridX <= view.viewX + view.viewWidth && unit.gridY + unit.gridH >= view.viewY && unit.gridY + unit.gridH <= view.viewY + view.viewHeight
                     || unit.gridX + unit.gridW >= view.viewX && unit.gridX + unit.gridW <= view.viewX + view.viewWidth && unit.gridY + unit.gridH >= view.viewY && unit.gridY + unit.gridH <= view.viewY + view.viewHeight)) {
                  // Selection marks are two chevrons below the center: this one peaks at half the
                  // radius, the one further down at 1.5 times the radius.
                  if(unit.selected) {
                     offscreen.setColor(Color.white);
                     offscreen.drawLine((int)(unit.getCenterX() - unit.radius), (int)(unit.getCenterY() + unit.radius), (int)unit.getCenterX(), (int)(unit.getCenterY() + unit.radius / 2.0D));
                     offscreen.drawLine((int)unit.getCenterX(), (int)(unit.getCenterY() + unit.radius / 2.0D), (int)(unit.getCenterX() + unit.radius), (int)(unit.getCenterY() + unit.radius));
                  }

                  // frameIndex runs from 0 to 19, so frameIndex / 10 picks frame 0 or 1. Kind 3
                  // uses its separate frame images.
                  if(unit.kind == 3) {
                     offscreen.drawImage(unit.game.charFrames[unit.kind][0][unit.frameIndex / 10], unit.map.toScreenX(unit.getPosX()), unit.map.toScreenY(unit.getPosY()), unit.map.view);
                  } else {
                     // Other kinds cut one tile from a sprite sheet, with the column taken from
                     // the frame and the row from the direction. With 32 px tiles, frameIndex 15
                     // and direction 2, the source is x 32 to 64 and y 64 to 96.
                     offscreen.drawImage(unit.icon, unit.map.toScreenX(unit.getPosX()), unit.map.toScreenY(unit.getPosY()), unit.map.toScreenX(unit.getPosX()) + unit.map.tileWidth, unit.map.toScreenY(unit.getPosY()) + unit.map.tileHeight, unit.frameIndex / 10 * unit.map.tileWidth, unit.direction * unit.map.tileHeight, (unit.frameIndex / 10 + 1) * unit.map.tileWidth, (unit.direction + 1) * unit.map.tileHeight, unit.map.view);
                  }

                  if(unit.player >= 0) {
                     offscreen.setColor(PLAYER_COLORS[unit.player]);
                     offscreen.fillRect(unit.map.toScreenX(unit.getPosX()), unit.map.toScreenY(unit.getPosY()), unit.gridW * unit.health / unit.maxHealth, 4);
                  }

                  if(unit.selected) {
                     offscreen.setColor(Color.white);
                     offscreen.drawLine((int)(unit.getCenterX() - unit.radius), (int)(unit.getCenterY() + unit.radius), (int)unit.getCenterX(), (int)(unit.getCenterY() + unit.radius * 3.0D / 2.0D));
                     offscreen.drawLine((int)unit.getCenterX(), (int)(unit.getCenterY() + unit.radius * 3.0D / 2.0D), (int)(unit.getCenterX() + unit.radius), (int)(unit.getCenterY() + unit.radius));
                  }

                  if(unit.selected) {
                     offscreen.setColor(Color.white);
                     offscreen.drawRect(unit.map.toScreenX(unit.getPosX()), unit.map.toScreenY(unit.getPosY()), unit.gridW, unit.gridH);
                  }

                  // outline of the building about to be placed
                  if(unit.selectedSlot > 0 && unit.lastSlot >= 0 && unit.level >= 0) {
                     int screenX = unit.map.toScreenX(unit.lastSlot);
                     int screenY = unit.map.toScreenY(unit.level);
                     // lastSlot and level are the tile-snapped world position set by
                     // setMoveTarget. Slot 0 never shows a preview because of the > 0 test.
                     offscreen.drawImage(unit.game.buildingImages[unit.selectedSlot], screenX, screenY, unit.map.view);
                     GraphicsUtil.fillDotGrid(offscreen, screenX, screenY, ICON_SIZES[unit.selectedSlot][0], ICON_SIZES[unit.selectedSlot][1], 2, null);
                  }

                  if(unit.job == 2 && unit.jobPhase == 4) {
                     unit.paintDirection(offscreen);
                  }
               }
            }

            // Clears everything below the view before the info panel, minimap and HUD are drawn
            // over it.
            offscreen.setColor(Color.black);
            offscreen.fillRect(view.scrollX, view.scrollY + view.viewHeight, view.game.frame.getSize().width - view.scrollX, view.game.frame.getSize().height - view.scrollY - view.viewHeight);
            // A selectedType of -1 means nothing is selected, and the map then draws the panel
            // area itself.
            if(this.map.selectedType >= 0) {
               GameObject selectedObject = this.map.getObject(this.map.selectedType, this.map.selectedId);
               Graphics panelGraphics = this.frame.offscreenGraphics;
               // Buildings and kind 3 units are drawn whole at twice the tile size. Other units
               // cut the first frame of sprite-sheet row 2 and scale it into the same 2 by 2 tile
               // box.
               if(selectedObject.type == 0) {
                  panelGraphics.drawImage(selectedObject.icon, INFO_PANEL.x + 1, INFO_PANEL.y + 1, 2 * selectedObject.map.tileWidth, 2 * selectedObject.map.tileHeight, selectedObject.map.view);
               } else if(selectedObject.kind == 3) {
                  panelGraphics.drawImage(selectedObject.icon, INFO_PANEL.x + 1, INFO_PANEL.y + 1, 2 * selectedObject.map.tileWidth, 2 * selectedObject.map.tileHeight, selectedObject.map.view);
               } else {
                  panelGraphics.drawImage(selectedObject.icon, INFO_PANEL.x + 1, INFO_PANEL.y + 1, INFO_PANEL.x + 1 + 2 * selectedObject.map.tileWidth, INFO_PANEL.y + 1 + 2 * selectedObject.map.tileHeight, 0, 2 * selectedObject.map.tileHeight, selectedObject.map.tileWidth, 3 * selectedObject.map.tileHeight, selectedObject.map.view);
               }

               panelGraphics.setColor(Color.white);
               panelGraphics.drawRect(INFO_PANEL.x, INFO_PANEL.y, INFO_PANEL.width, INFO_PANEL.height);
               // For buildings, kind 0 shows its remaining capacity as gold, kind 2 as wood, and
               // every other kind shows HP.
               if(selectedObject.type == 0) {
                  panelGraphics.drawString(BUILD_NAMES[selectedObject.kind], INFO_PANEL.x + 2, INFO_PANEL.y + 75);
                  if(selectedObject.kind == 0) {
                     panelGraphics.drawString(selectedObject.capacity + " gold", INFO_PANEL.x + 2, INFO_PANEL.y + 90);
                  } else if(selectedObject.kind == 2) {
                     panelGraphics.drawString(selectedObject.capacity + " wood", INFO_PANEL.x + 2, INFO_PANEL.y + 90);
                  } else {
                     panelGraphics.drawString("HP: " + selectedObject.health + "/" + selectedObject.maxHealth, INFO_PANEL.x + 2, INFO_PANEL.y + 90);
                  }
               } else {
                  panelGraphics.drawString(UNIT_NAMES[selectedObject.kind], INFO_PANEL.x + 2, INFO_PANEL.y + 74);
                  panelGraphics.drawString("HP: " + selectedObject.health + "/" + selectedObject.maxHealth, INFO_PANEL.x + 2, INFO_PANEL.y + 90);
               }

               if(selectedObject.type == 0) {
                  // Job 7 with workState 1 is a building training a unit: the panel shows that
                  // unit's picture and a progress bar. Job 8 is an upgrade and shows the target
                  // kind's image instead.
                  if(selectedObject.job == 7) {
                     if(selectedObject.workState == 1) {
                        if(selectedObject.workUnit.kind == 3) {
                           panelGraphics.drawImage(selectedObject.game.charImages[selectedObject.workUnit.kind], INFO_PANEL.x + 70, INFO_PANEL.y + 3, selectedObject.map.tileWidth, selectedObject.map.tileHeight, selectedObject.map.view);
                        } else {
                           panelGraphics.drawImage(selectedObject.game.charImages[selectedObject.workUnit.kind], INFO_PANEL.x + 70, INFO_PANEL.y + 3, INFO_PANEL.x + 70 + selectedObject.map.tileWidth, INFO_PANEL.y + 3 + selectedObject.map.tileHeight, 0, 2 * selectedObject.map.tileHeight, selectedObject.map.tileWidth, 3 * selectedObject.map.tileHeight, selectedObject.map.view);
                        }

                        panelGraphics.setColor(Color.white);
                        panelGraphics.fillRect(INFO_PANEL.x + 69, INFO_PANEL.y + 39, 102, 7);
                        panelGraphics.setColor(Color.blue);
                        // Bar length in pixels is 100 * (lastTick - workStart) / (workEnd -
                        // workStart), computed in long arithmetic. For example, workStart 0,
                        // workEnd 10000 and lastTick 2500 draw 25 of the 100 px.
                        panelGraphics.fillRect(INFO_PANEL.x + 70, INFO_PANEL.y + 40, (int)(100L * (selectedObject.lastTick - selectedObject.workStart) / (selectedObject.workEnd - selectedObject.workStart)), 5);
                     }
                  } else if(selectedObject.job == 8) {
                     panelGraphics.drawImage(selectedObject.game.buildingImages[selectedObject.jobPhase], INFO_PANEL.x + 70, INFO_PANEL.y + 3, selectedObject.map.tileWidth, selectedObject.map.tileHeight, selectedObject.map.view);
                     panelGraphics.setColor(Color.white);
                     panelGraphics.fillRect(INFO_PANEL.x + 69, INFO_PANEL.y + 39, 102, 7);
                     panelGraphics.setColor(Color.blue);
                     panelGraphics.fillRect(INFO_PANEL.x + 70, INFO_PANEL.y + 40, (int)(100L * (selectedObject.lastTick - selectedObject.workStart) / (selectedObject.workEnd - selectedObject.workStart)), 5);
                  }
               }

               selectedObject.paint(this.frame.offscreenGraphics);
            } else {
               this.map.paint(this.frame.offscreenGraphics);
            }

            if(this.players[this.currentPlayer] != null) {
               PlayerState player = this.players[this.currentPlayer];
               Graphics resourceGraphics = this.frame.offscreenGraphics;
               WorldMap resourceView = this.map;
               if(resourceView != null) {
                  resourceGraphics.setColor(Color.black);
                  // The top-right strip of the view shows gold (resources), wood (capacity), and food
                  // used/limit.
                  resourceGraphics.fillRect(resourceView.scrollX + resourceView.viewWidth - 150, resourceView.scrollY, 150, 20);
                  resourceGraphics.setColor(Color.white);
                  resourceGraphics.drawImage(player.game.goldImage, resourceView.scrollX + resourceView.viewWidth - 148, resourceView.scrollY + 2, resourceView.view);
                  resourceGraphics.drawString(Integer.toString(player.resources), resourceView.scrollX + resourceView.viewWidth - 131, resourceView.scrollY + 15);
                  resourceGraphics.drawImage(player.game.woodImage, resourceView.scrollX + resourceView.viewWidth - 98, resourceView.scrollY + 2, resourceView.view);
                  resourceGraphics.drawString(Integer.toString(player.capacity), resourceView.scrollX + resourceView.viewWidth - 81, resourceView.scrollY + 15);
                  resourceGraphics.drawImage(player.game.foodImage, resourceView.scrollX + resourceView.viewWidth - 48, resourceView.scrollY + 2, resourceView.view);
                  resourceGraphics.drawString(Integer.toString(player.used) + "/" + Integer.toString(player.available), resourceView.scrollX + resourceView.viewWidth - 31, resourceView.scrollY + 15);
               }
            }

            // The status bar sits 130 px below the view (y = 480 with scrollY 0) and prints the
            // map's text buffer.
            WorldMap statusView = this.map;
            Graphics statusGraphics = this.frame.offscreenGraphics;
            int barX = statusView.scrollX;
            int barY = statusView.scrollY + statusView.viewHeight + 130;
            statusGraphics.setColor(Color.black);
            statusGraphics.fillRect(barX, barY, statusView.viewWidth, 20);
            statusGraphics.setColor(Color.white);
            statusGraphics.drawRect(barX + 1, barY + 1, statusView.viewWidth - 2, 18);
            statusGraphics.drawString(statusView.buffer.toString(), barX + 3, barY + 15);
         }

         if(this.minimap != null) {
            this.minimap.paint(this.frame.offscreenGraphics);
         }

         this.drawHud(this.frame.offscreenGraphics);
         // Copies the finished offscreen image to the screen in one draw, so partly drawn frames
         // never show.
         graphics.drawImage(this.frame.logStream, 0, 0, this);
      } catch (Exception e) {
         System.out.println(e);
      }

   }

   /**
    * The scoreboard covers the area right of the 128 px minimap. It is shown to partners and to a
    * player whose buildings and used are both 0. A null slot prints as N/A, and a seat at or below 0
    * on both counts shows as Destroyed.
    */
   private void drawHud(Graphics graphics) {
      if(this.map != null) {
         // The scoreboard replaces the command area right of the minimap for partners, and for the
         // client's own player once it has no buildings and no used food.
         if(this.partnerMode || this.players[this.currentPlayer] != null && this.players[this.currentPlayer].buildings == 0 && this.players[this.currentPlayer].used == 0) {
            int left = this.map.scrollX + 128;
            int top = this.map.scrollY + this.map.viewHeight;
            graphics.setColor(Color.black);
            graphics.fillRect(left, top, this.frame.getSize().width - left, this.frame.getSize().height - top);
            graphics.setColor(Color.white);

            // Rows are 15 px apart starting 20 px below the top, so six seats fill top + 20 to top
            // + 95.
            for(int i = 0; i < this.players.length; ++i) {
               if(this.players[i] == null) {
                  graphics.drawString("Player " + i + ": N/A", left + 10, top + i * 15 + 20);
               } else if(this.players[i].buildings <= 0 && this.players[i].used <= 0) {
                  graphics.drawString(getSeatName((byte)i) + ": Destroyed", left + 10, top + i * 15 + 20);
               } else {
                  graphics.drawString(getSeatName((byte)i) + ": At war", left + 10, top + i * 15 + 20);
               }
            }
         }

      }
   }

   /**
    * Ends the game loop after its current cycle, drops the training workers' thread references,
    * releases the map and removes the key listener. The mouse listeners stay attached.
    */
   @Override
   public final void refresh() {
      this.running = false;

      for(int i = 0; i < this.buildSlots.length; ++i) {
         if(this.buildSlots[i] != null) {
            this.buildSlots[i].thread = null;
         }

         this.buildSlots[i] = null;
      }

      this.map = null;
      this.frame.inputField.removeKeyListener(this.keyHandler);
   }

   /**
    * Each cycle takes one timestamp, moves every unit's job, then every building's job, requests a
    * repaint, and sleeps 50 ms. Job timing uses that timestamp and the per-object workStart,
    * lastTick, lastUpdate and nextEvent fields, so progress follows elapsed time rather than the
    * number of cycles.
    */
   @Override
   public final void run() {
      Thread current = Thread.currentThread();

      while(this.running) {
         // All objects in one cycle share this timestamp, so their elapsed times are measured
         // against the same instant.
         long now = System.currentTimeMillis();
         Enumeration unitEnum = this.map.units.elements();

         while(unitEnum.hasMoreElements()) {
            Walker unit = (Walker)unitEnum.nextElement();
            if(unit == null) {
               continue;
            }

            // Any unit with a job animates. frameIndex cycles from 0 to 19, so the sprite frame
            // flips every 10 cycles, about half a second.
            if(unit.job != 0) {
               unit.frameIndex = (byte)((unit.frameIndex + 1) % 20);
            }

            // Job 1 is a move. Arrival is when the top-left position is within 0.01 of targetX2
            // and targetY2 on both axes. Until then advance steps the unit.
            if(unit.job == 1) {
               if(!(Math.abs(unit.getPosX() - unit.targetX2) < 0.01D) || !(Math.abs(unit.getPosY() - unit.targetY2) < 0.01D)) {
                  unit.advance(now);
                  continue;
               }

               // On arrival the unit goes idle and its target is reset to its own center, then it
               // falls through to the lastTick update at the bottom of the loop.
               unit.job = 0;
               unit.targetX2 = unit.getCenterX();
               unit.targetY2 = unit.getCenterY();
            } else {
               if(unit.job == 2) {
                  // attack
                  if(unit.job == 2 && unit.workUnit != null) {
                     if(unit.jobPhase == 1) {
                        int range;
                        // Melee units close to band index 0 (0 px). Unit kind 2 stops at (0 + 128)
                        // * 2 / 3 = 85 px.
                        if(UNIT_RANGED_FLAGS[unit.kind] == 0) {
                           range = UNIT_RANGE_BANDS[unit.kind][0];
                        } else {
                           range = (UNIT_RANGE_BANDS[unit.kind][0] + UNIT_RANGE_BANDS[unit.kind][1]) * 2 / 3;
                        }

                        // The distance is measured between edges (center distance minus both
                        // radii), with 2 px of slack. A melee unit moves to the strike phase; a
                        // ranged unit launches a missile from its own center.
                        if(unit.distanceTo(unit.workUnit) - unit.radius - unit.workUnit.radius < (double)(range + 2)) {
                           if(UNIT_RANGED_FLAGS[unit.kind] == 0) {
                              unit.jobPhase = 2;
                              continue;
                           }

                           unit.targetX = unit.getCenterX();
                           unit.targetY = unit.getCenterY();
                           unit.dirX = 0.0D;
                           unit.dirY = 0.0D;
                           unit.lastTick = now;
                           unit.jobPhase = 4;
                           continue;
                        }

                        // Out of range: the unit re-aims at the target's current position and
                        // keeps walking.
                        unit.updateTargetCoords(unit.workUnit);
                        unit.advance(now);
                        continue;
                     }

                     if(unit.jobPhase == 2) {
                        // A target that moved beyond band index 1 (16 px melee, 128 px for kind 2)
                        // sends the attacker back to chasing in phase 1.
                        if(unit.distanceTo(unit.workUnit) - unit.radius - unit.workUnit.radius > (double)UNIT_RANGE_BANDS[unit.kind][1]) {
                           unit.updateTargetCoords(unit.workUnit);
                           unit.jobPhase = 1;
                           continue;
                        }

                        // Every strike starts the cooldown clock in phase 3.
                        unit.workUnit.takeDamage(GameUtils.randomInt(UNIT_ATTACK_RANGE[unit.kind][1] - UNIT_ATTACK_RANGE[unit.kind][0] + 1) + UNIT_ATTACK_RANGE[unit.kind][0]);
                        unit.workStart = now;
                        unit.lastTick = now;
                        unit.jobPhase = 3;
                        // Status 2 on the target after the hit ends the attack and drops the
                        // target.
                        if(unit.workUnit.status == 2) {
                           unit.job = 0;
                           unit.jobPhase = 0;
                           unit.workState = -1;
                           unit.workUnit = null;
                        }
                        continue;
                     }

                     if(unit.jobPhase == 3) {
                        // Once the cooldown has passed, a melee unit strikes again. A ranged unit
                        // instead starts a new missile, and the hit lands when that missile
                        // arrives.
                        if(now - unit.workStart >= (long)UNIT_COOLDOWN[unit.kind]) {
                           if(UNIT_RANGED_FLAGS[unit.kind] == 0) {
                              unit.jobPhase = 2;
                           } else {
                              unit.targetX = unit.getCenterX();
                              unit.targetY = unit.getCenterY();
                              unit.dirX = 0.0D;
                              unit.dirY = 0.0D;
                              unit.jobPhase = 4;
                           }

                           unit.lastTick = now;
                        }
                        continue;
                     }

                     if(unit.jobPhase == 4) {
                        // missile in flight
                        double step = (now - unit.lastTick) * 160L / 1000L;
                        double remaining;
                        // The missile hits when the remaining distance is at most one step. Phase
                        // 2 then applies the damage on the next cycle, after the range check
                        // there.
                        if((remaining = unit.distanceToTarget(unit.workUnit)) <= step) {
                           unit.jobPhase = 2;
                        } else {
                           // Turns the missile toward the target's current center, so a moving
                           // target is followed.
                           unit.dirX = (unit.workUnit.getCenterX() - unit.targetX) / remaining;
                           unit.dirY = (unit.workUnit.getCenterY() - unit.targetY) / remaining;
                           unit.targetX += unit.dirX * step;
                           unit.targetY += unit.dirY * step;
                        }

                        unit.lastTick = now;
                     }
                  }
                  continue;
               }

               if(unit.job == 3) {
                  // mine gold
                  if(unit.job == 3) {
                     // Mining phases: 1 walks to the mine, 2 waits for it to be free, 3 digs, 4
                     // picks a depot, 5 carries the load there.
                     if(unit.jobPhase == 1) {
                        if(unit.distanceTo(unit.workUnit) - unit.radius - unit.workUnit.radius < 2.0D) {
                           unit.jobPhase = 2;
                           continue;
                        }

                        unit.advance(now);
                        continue;
                     }

                     if(unit.jobPhase == 2) {
                        // holdObject lets one miner at a time occupy the mine. Other miners stay
                        // in phase 2 until it is released.
                        if(unit.workUnit != null && unit.workUnit.holdObject == null) {
                           unit.workUnit.holdObject = unit;
                           unit.jobPhase = 3;
                           unit.workStart = now;
                           unit.lastTick = now;
                        }
                        continue;
                     }

                     if(unit.jobPhase == 3) {
                        int amount;
                        // One unit of gold per full 200 ms. workStart moves forward only by the
                        // time that was paid out, so any remainder carries over. For example, 450
                        // ms gives 2 gold and keeps 50 ms.
                        if((amount = (int)((now - unit.workStart) / 200L)) > 0) {
                           if(unit.workUnit.capacity >= amount) {
                              unit.capacity += amount;
                              unit.workUnit.capacity -= amount;
                              unit.workStart += (long)(amount * 200);
                              unit.lastTick = now;
                           } else {
                              // A mine with less gold than is due is emptied into the unit and
                              // released. The unit then goes to find a depot.
                              unit.capacity += unit.workUnit.capacity;
                              unit.workUnit.capacity = 0;
                              unit.workUnit.holdObject = null;
                              unit.jobPhase = 4;
                           }

                           // The load is capped at 10 and the excess goes back to the mine. For
                           // example, 9 carried plus 3 dug returns 2 to the mine and keeps 10.
                           if(unit.capacity >= 10) {
                              unit.workUnit.capacity += unit.capacity - 10;
                              unit.capacity = 10;
                              unit.workUnit.holdObject = null;
                              unit.jobPhase = 4;
                           }
                        }
                        continue;
                     }

                     if(unit.jobPhase == 4) {
                        // The nearest kind 1 building owned by the unit's player is chosen,
                        // whatever its status.
                        double best = 9.9999999E7D;
                        Projectile nearest = null;
                        Enumeration depotEnum = unit.map.buildings.elements();

                        while(depotEnum.hasMoreElements()) {
                           Projectile depot;
                           double distance;
                           if((depot = (Projectile)depotEnum.nextElement()).kind == 1 && depot.player == unit.player && (distance = unit.squaredDistanceTo(depot)) < best) {
                              nearest = depot;
                              best = distance;
                           }
                        }

                        // Phase 6 matches no branch in this job, so the unit keeps its load and
                        // stays put until it is given another job.
                        if(nearest == null) {
                           unit.jobPhase = 6;
                           continue;
                        }

                        unit.updateTargetCoords(nearest);
                        unit.workStart = now;
                        unit.lastTick = now;
                        unit.jobPhase = 5;
                        continue;
                     }

                     if(unit.jobPhase == 5) {
                        // Arrival counts when the unit is within 1 px on both axes. The load is
                        // added to the player's gold (resources), and the unit heads back to the same
                        // mine.
                        if(Math.abs(unit.getCenterX() - unit.targetX2) < 1.0D && Math.abs(unit.getCenterY() - unit.targetY2) < 1.0D) {
                           unit.game.players[unit.player].resources += unit.capacity;
                           unit.capacity = 0;
                           unit.jobPhase = 1;
                           unit.updateTargetCoords(unit.workUnit);
                           unit.workStart = now;
                           unit.lastTick = now;
                           continue;
                        }

                        unit.advance(now);
                     }
                  }
                  continue;
               }

               if(unit.job == 4) {
                  // chop wood
                  if(unit.job == 4) {
                     if(unit.jobPhase == 1) {
                        if(unit.distanceTo(unit.workUnit) - unit.radius - unit.workUnit.radius < 2.0D) {
                           unit.jobPhase = 2;
                           unit.workStart = now;
                           unit.lastTick = now;
                           continue;
                        }

                        unit.advance(now);
                        continue;
                     }

                     if(unit.jobPhase == 2) {
                        int amount;
                        // Chopping works like mining: one wood per full 200 ms with the remainder
                        // carried, and loads capped at 10. Chopping starts on arrival without
                        // waiting for holdObject.
                        if((amount = (int)((now - unit.workStart) / 200L)) > 0) {
                           if(unit.workUnit.capacity >= amount) {
                              unit.capacity += amount;
                              unit.workUnit.capacity -= amount;
                              unit.workStart += (long)(amount * 200);
                              unit.lastTick = now;
                           } else {
                              unit.capacity += unit.workUnit.capacity;
                              unit.workUnit.capacity = 0;
                              unit.jobPhase = 3;
                           }

                           if(unit.capacity >= 10) {
                              unit.workUnit.capacity += unit.capacity - 10;
                              unit.capacity = 10;
                              unit.workUnit.holdObject = null;
                              unit.jobPhase = 3;
                           }
                        }
                        continue;
                     }

                     if(unit.jobPhase == 3) {
                        // The squared distance from top-left positions must stay below 999999, so
                        // only depots closer than about 999 px are found.
                        double best = 999999.0D;
                        Projectile nearest = null;
                        Enumeration depotEnum = unit.map.buildings.elements();

                        while(depotEnum.hasMoreElements()) {
                           Projectile depot;
                           double distance;
                           // A depot for wood is a finished (status 1) building of kind 1 or kind
                           // 5 owned by the unit's player.
                           if((depot = (Projectile)depotEnum.nextElement()).player == unit.player && depot.status == 1 && (depot.kind == 1 || depot.kind == 5) && (distance = (depot.getPosX() - unit.getPosX()) * (depot.getPosX() - unit.getPosX()) + (depot.getPosY() - unit.getPosY()) * (depot.getPosY() - unit.getPosY())) < best) {
                              best = distance;
                              nearest = depot;
                           }
                        }

                        if(nearest == null) {
                           unit.jobPhase = 6;
                           continue;
                        }

                        unit.updateTargetCoords(nearest);
                        unit.workStart = now;
                        unit.lastTick = now;
                        unit.jobPhase = 4;
                        continue;
                     }

                     if(unit.jobPhase == 4) {
                        if(Math.abs(unit.getCenterX() - unit.targetX2) < 1.0D && Math.abs(unit.getCenterY() - unit.targetY2) < 1.0D) {
                           // Wood goes into the player's capacity field, the same field the
                           // top-right strip shows as wood.
                           unit.game.players[unit.player].capacity += unit.capacity;
                           unit.capacity = 0;
                           unit.jobPhase = 1;
                           unit.updateTargetCoords(unit.workUnit);
                           unit.workStart = now;
                           unit.lastTick = now;
                           continue;
                        }

                        unit.advance(now);
                        continue;
                     }
                  }
                  continue;
               }

               if(unit.job == 5) {
                  // construct
                  if(unit.job == 5) {
                     // Construction phases: 1 walks to the site, 2 adds health. The job ends once
                     // the building's status is no longer 0 or its spawnTime has run out.
                     if(unit.workUnit == null) {
                        unit.job = 0;
                        continue;
                     }

                     if(unit.workUnit.status == 0 && unit.workUnit.spawnTime > 0L) {
                        if(unit.jobPhase == 1) {
                           if(!(unit.distanceTo(unit.workUnit) - unit.radius - unit.workUnit.radius < 2.0D)) {
                              unit.advance(now);
                              continue;
                           }

                           unit.jobPhase = 2;
                        } else {
                           int gain;
                           // Health grows by maxHealth * 3 * elapsed / BUILD_TIME / 4000. For
                           // example, with maxHealth 500 and BUILD_TIME 35, a 50 ms cycle gives 0.
                           // lastTick is not moved forward then, so time builds up until about 100
                           // ms yields the first point.
                           if(unit.jobPhase != 2 || (gain = (int)(unit.workUnit.maxHealth * 3 * (now - unit.lastTick) / BUILD_TIME[unit.workUnit.kind] / 4000L)) <= 0) {
                              continue;
                           }

                           unit.workUnit.health += gain;
                           // spawnTime is counted down by the builder's elapsed time. When it
                           // reaches zero, the building loop below marks the building finished.
                           unit.workUnit.spawnTime -= now - unit.lastTick;
                           if(unit.workUnit.health > unit.workUnit.maxHealth) {
                              unit.workUnit.health = unit.workUnit.maxHealth;
                           }
                        }

                        unit.lastTick = now;
                        continue;
                     }

                     // Reached once the building is finished or spawnTime is used up.
                     unit.job = 0;
                     unit.clearWork();
                  }
                  continue;
               }

               if(unit.job != 6) {
                  continue;
               }

               // repair, paid for in gold and wood over time
               if(unit.workUnit == null) {
                  unit.job = 0;
                  continue;
               }

               // Repair ends as soon as the building is at full health.
               if(unit.workUnit.health >= unit.workUnit.maxHealth) {
                  unit.job = 0;
                  unit.clearWork();
                  continue;
               }

               if(unit.jobPhase == 1) {
                  if(unit.distanceTo(unit.workUnit) - unit.radius - unit.workUnit.radius < 2.0D) {
                     unit.jobPhase = 2;
                     unit.lastTick = now;
                     unit.lastUpdate = now;
                     unit.nextEvent = now;
                     continue;
                  }

                  unit.advance(now);
                  continue;
               }

               if(unit.jobPhase != 2) {
                  continue;
               }

               int goldInterval = 0;
               int woodInterval = 0;
               int goldSpent = 0;
               int woodSpent = 0;
               // Milliseconds per unit of gold is BUILD_TIME * 2000 / gold cost. For building kind
               // 4 that is 60 * 2000 / 160 = 750 ms per gold and 2000 ms per wood. Over a full
               // repair, which takes BUILD_TIME seconds, that adds up to half the build price. A
               // zero cost gives interval 0 and charges nothing.
               if(BUILD_GOLD_COST[unit.workUnit.kind] > 0) {
                  goldInterval = BUILD_TIME[unit.workUnit.kind] * 2000 / BUILD_GOLD_COST[unit.workUnit.kind];
               }

               if(BUILD_WOOD_COST[unit.workUnit.kind] > 0) {
                  woodInterval = BUILD_TIME[unit.workUnit.kind] * 2000 / BUILD_WOOD_COST[unit.workUnit.kind];
               }

               // Gold and wood keep separate clocks (lastUpdate and nextEvent). Each clock moves
               // forward only by the time that was paid for, so fractions carry over.
               if(goldInterval > 0) {
                  goldSpent = (int)((now - unit.lastUpdate) / (long)goldInterval);
               }

               if(woodInterval > 0) {
                  woodSpent = (int)((now - unit.nextEvent) / (long)woodInterval);
               }

               // If the player cannot pay what is due, the repair stops without charging anything.
               if(unit.game.players[unit.player].resources < goldSpent || unit.game.players[unit.player].capacity < woodSpent) {
                  unit.job = 0;
                  continue;
               }

               // Payment happens before the health gain is checked, so costs are paid even in
               // cycles that add no health.
               if(goldSpent > 0) {
                  unit.game.players[unit.player].resources -= goldSpent;
                  unit.lastUpdate += (long)(goldSpent * goldInterval);
               }

               if(woodSpent > 0) {
                  unit.game.players[unit.player].capacity -= woodSpent;
                  unit.nextEvent += (long)(woodSpent * woodInterval);
               }

               int gain;
               // Health grows by maxHealth * elapsed / BUILD_TIME / 1000, so a repair from zero
               // takes BUILD_TIME seconds. For example, 1500 HP with BUILD_TIME 60 gains 25 per
               // second, which is 1 in a 50 ms cycle.
               if((gain = (int)(unit.workUnit.maxHealth * (now - unit.lastTick) / BUILD_TIME[unit.workUnit.kind] / 1000L)) <= 0) {
                  continue;
               }

               unit.workUnit.health += gain;
               // Health is capped at maxHealth, and the repair ends when it reaches it.
               if(unit.workUnit.health > unit.workUnit.maxHealth) {
                  unit.workUnit.health = unit.workUnit.maxHealth;
                  unit.job = 0;
                  continue;
               }
            }

            // Reached only by a move that has just arrived and by a repair cycle that added
            // health. Every other path skips this update and keeps its own timing.
            unit.lastTick = now;
         }

         Enumeration buildingEnum = this.map.buildings.elements();

         while(buildingEnum.hasMoreElements()) {
            Projectile building = (Projectile)buildingEnum.nextElement();
            // Status 2 buildings take no further part in the game loop.
            if(building.status == 2) {
               continue;
            }

            // Job 7 (training) is moved forward entirely inside the building's advance.
            if(building.job == 7) {
               building.advance(now);
               continue;
            }

            if(building.job == 8) {
               // upgrade in progress
               building.lastTick = now;
               // When the upgrade time ends, the building takes the kind stored in jobPhase and
               // that kind's image, and jobPhase goes back to -1.
               if(now >= building.workEnd) {
                  building.job = 0;
                  building.kind = building.jobPhase;
                  building.icon = building.game.buildingImages[building.kind];
                  building.jobPhase = -1;
                  // Health keeps the same fraction of the maximum. For example, kind 7 at 150 of
                  // 300 becomes 150 * 500 / 300 = 250 of 500 as kind 8. maxHealth is replaced only
                  // after this line, because the formula divides by the old value.
                  building.health = building.health * BUILD_HP[building.kind] / building.maxHealth;
                  building.maxHealth = BUILD_HP[building.kind];
               }
               continue;
            }

            if(building.status == 0) {
               // A building under construction finishes once builders have run spawnTime down to
               // zero or below. The owner's count for that kind goes up and the building becomes
               // active (status 1).
               if(building.spawnTime <= 0L) {
                  building.refund(building.player, building.type, building.kind);
                  this.players[building.player].items[building.kind]++;
                  building.status = 1;
               }
               continue;
            }

            // Only kind 8 buildings attack; every other finished building idles here.
            if(building.kind != 8) {
               continue;
            }

            // tower
            if(building.job != 2) {
               // A kind 8 building is always in attack job 2, even while it has no target.
               building.job = 2;
            }

            if(building.workUnit != null) {
               if(building.job == 2 && building.workUnit != null) {
                  if(building.jobPhase == 2) {
                     // Center distance minus both radii beyond the maximum range drops the target.
                     // The next cycle then searches for a new one.
                     if(building.distanceTo(building.workUnit) - building.radius - building.workUnit.radius > (double)ATTACK_RANGES[building.kind][1]) {
                        building.workState = -1;
                        building.workUnit = null;
                        continue;
                     }

                     // With the kind 8 table rows, the damage is randomInt(5) + 23. It then waits
                     // BUILD_TRAIN_TIME (900 ms) before the next shot.
                     building.workUnit.takeDamage(GameUtils.randomInt(ATTACK_TARGETS[building.kind][1] - ATTACK_TARGETS[building.kind][0] + 1) + ATTACK_TARGETS[building.kind][0]);
                     building.workStart = now;
                     building.lastTick = now;
                     building.jobPhase = 3;
                     if(building.workUnit.status == 2) {
                        building.job = 0;
                        building.jobPhase = 0;
                        building.workState = -1;
                        building.workUnit = null;
                     }
                     continue;
                  }

                  if(building.jobPhase == 3) {
                     // BUILDING_FLAGS 1 makes the shot a missile; 0 would strike again directly.
                     if(now - building.workStart >= (long)BUILD_TRAIN_TIME[building.kind]) {
                        if(BUILDING_FLAGS[building.kind] == 0) {
                           building.jobPhase = 2;
                        } else {
                           // The missile starts one tile above the building's center.
                           building.targetX = building.getCenterX();
                           building.targetY = building.getCenterY() - building.map.tileHeight;
                           building.dirX = 0.0D;
                           building.dirY = 0.0D;
                           building.jobPhase = 4;
                        }

                        building.lastTick = now;
                     }
                     continue;
                  }

                  if(building.jobPhase == 4) {
                     // Same 160 px per second missile flight as for units.
                     double step = (now - building.lastTick) * 160L / 1000L;
                     double remaining;
                     if((remaining = building.distanceToTarget(building.workUnit)) <= step) {
                        building.jobPhase = 2;
                     } else {
                        building.dirX = (building.workUnit.getCenterX() - building.targetX) / remaining;
                        building.dirY = (building.workUnit.getCenterY() - building.targetY) / remaining;
                        building.targetX += building.dirX * step;
                        building.targetY += building.dirY * step;
                     }

                     building.lastTick = now;
                  }
               }
               continue;
            }

            // look for the nearest enemy building, then unit, within range
            double minRange = (double)ATTACK_RANGES[building.kind][0];
            double maxRange = (double)ATTACK_RANGES[building.kind][1];
            double best = 999999.0D;
            Projectile nearestBuilding = null;
            Enumeration targetEnum = building.map.buildings.elements();

            while(targetEnum.hasMoreElements()) {
               Projectile other;
               double distance;
               // A candidate must belong to another player, not be neutral (player -1), be active,
               // and have a center distance between the minimum and maximum range, both ends
               // included.
               if((other = (Projectile)targetEnum.nextElement()).player != -1 && other.player != building.player && other.status == 1 && (distance = building.distanceTo(other)) < best && !(distance < minRange) && !(distance > maxRange)) {
                  best = distance;
                  nearestBuilding = other;
               }
            }

            if(nearestBuilding != null) {
               building.setTarget(nearestBuilding);
               continue;
            }

            minRange = (double)ATTACK_RANGES[building.kind][0];
            maxRange = (double)ATTACK_RANGES[building.kind][1];
            best = 999999.0D;
            Walker nearestUnit = null;
            Enumeration unitTargetEnum = building.map.units.elements();

            while(unitTargetEnum.hasMoreElements()) {
               Walker other;
               double distance;
               if((other = (Walker)unitTargetEnum.nextElement()).player != -1 && other.player != building.player && other.status == 1 && (distance = building.distanceTo(other)) < best && !(distance < minRange) && !(distance > maxRange)) {
                  best = distance;
                  nearestUnit = other;
               }
            }

            if(nearestUnit != null) {
               building.setTarget(nearestUnit);
            }
         }

         // GameUtils.rollChance(1, 20) picks between repainting the whole frame and repainting just
         // this panel.
         if(GameUtils.rollChance(1, 20)) {
            this.frame.repaint();
         } else {
            this.repaint();
         }

         try {
            // Interruption is ignored; only running ends the loop.
            Thread.sleep(50L);
         } catch (InterruptedException e) {
         }
      }

   }

   @Override
   public final void onSeatChanged(byte seat) {
   }

   /**
    * Calls paint directly, skipping AWT's default background clear before painting. paint repaints
    * the whole area from the offscreen image anyway.
    */
   @Override
   public final void update(Graphics graphics) {
      this.paint(graphics);
   }

   final void handleKey(KeyEvent event) {
      int keyCode;
      // Key code 27 is KeyEvent.VK_ESCAPE, which deselects the current object. 112 is
      // KeyEvent.VK_F1, which prints every object and player to standard output.
      if((keyCode = event.getKeyCode()) == 27) {
         if(this.map.selectedType != -1) {
            GameObject selectedObject = this.map.getObject(this.map.selectedType, this.map.selectedId);
            selectedObject.deselect();
         }

         event.consume();
      } else if(keyCode == 112) {
         this.dumpAll();
      }

   }

   static void readKeyCode(KeyEvent event) {
      event.getKeyCode();
   }

   /**
    * A click is handled in three stages. A minimap click moves the view and returns at once. A
    * click inside the view selects objects or gives orders. Then a click in the command panel runs
    * a command for whatever is selected at that point. The panel is repainted after the last two
    * stages.
    */
   final void handleMouseClick(MouseEvent event) {
      int x = event.getX();
      int y = event.getY();
      double worldX = 0.0D;
      double worldY = 0.0D;
      byte previousType = this.map.selectedType;
      int previousId = this.map.selectedId;
      GameObject clicked = null;
      GameObject current = null;
      this.frame.focusInput();
      if(x >= this.minimap.x && x < this.minimap.x + 128 && y >= this.minimap.y && y < this.minimap.y + 128) {
         // Minimap pixels are converted to world pixels through tileWidth and the minimap scale,
         // and the view is centered there. For example, 40 px into the minimap with 32 px tiles
         // and scale 4 gives 320, so viewX = 320 - 300 = 20.
         this.map.viewX = (int)((double)((x - this.minimap.x) * this.map.tileWidth) / this.minimap.scale) - this.map.viewWidth / 2;
         this.map.viewY = (int)((double)((y - this.minimap.y) * this.map.tileHeight) / this.minimap.scale) - this.map.viewHeight / 2;
         if(this.map.viewX < 0) {
            this.map.viewX = 0;
         }

         if(this.map.viewY < 0) {
            this.map.viewY = 0;
         }

         // Keeps the view inside the map. The left and top clamps run before the right and bottom
         // clamps.
         if(this.map.viewX + this.map.viewWidth > this.map.tiles.length * this.map.tileWidth) {
            this.map.viewX = this.map.tiles.length * this.map.tileWidth - this.map.viewWidth;
         }

         if(this.map.viewY + this.map.viewHeight > this.map.tiles[0].length * this.map.tileHeight) {
            this.map.viewY = this.map.tiles[0].length * this.map.tileHeight - this.map.viewHeight;
         }

         this.repaint();
         return;
      }

      if(x >= this.map.scrollX && x <= this.map.scrollX + this.map.viewWidth && y >= this.map.scrollY && y <= this.map.scrollY + this.map.viewHeight) {
         int mapX = this.map.viewX + x - this.map.game.map.scrollX;
         int mapY = this.map.viewY + y - this.map.scrollY;
         // World coordinates include the view offset and are divided by the map scale, the same
         // space that containsPoint tests against.
         worldX = (x - this.map.game.map.scrollX + this.map.game.map.viewX) / this.map.game.map.scale;
         worldY = (y - this.map.game.map.scrollY + this.map.game.map.viewY) / this.map.game.map.scale;
         Enumeration unitEnum = this.map.units.elements();

         while(unitEnum.hasMoreElements()) {
            Walker unit = (Walker)unitEnum.nextElement();
            // Units are tested first, and the first match in list order wins. Buildings are tested
            // only when no unit was hit, whatever their status.
            if(unit.status == 1 && unit.containsPoint(worldX, worldY)) {
               clicked = unit;
               break;
            }
         }

         if(clicked == null) {
            Enumeration buildingEnum = this.map.buildings.elements();

            while(buildingEnum.hasMoreElements()) {
               Projectile building = (Projectile)buildingEnum.nextElement();
               if(building.containsPoint(worldX, worldY)) {
                  clicked = building;
                  break;
               }
            }
         }

         current = this.map.getObject(this.map.selectedType, this.map.selectedId);
         if(clicked != null) {
            System.out.println(clicked.type + "," + previousType + "," + clicked.id + "," + previousId);
         }

         // Clicking empty ground with a unit selected either starts the chosen construction at the
         // marked spot (selectedSlot at 0 or above) or orders a move to the clicked point.
         if(clicked == null) {
            System.out.println("No new selected.");
            if(previousType == 1) {
               if(current.selectedSlot >= 0) {
                  Walker builder;
                  if((builder = (Walker)current).selectedSlot >= 0) {
                     // start constructing the chosen building at the marked spot
                     int slot = builder.selectedSlot;
                     int placeX = builder.lastSlot;
                     int placeY = builder.level;
                     builder.refund(builder.player, (byte)0, slot);
                     builder.job = 5;
                     builder.jobPhase = 1;
                     builder.workState = 0;
                     // The new building starts at status 0 with a quarter of maxHealth. The
                     // builder's construct job supplies the other three quarters over BUILD_TIME
                     // seconds.
                     builder.workUnit = new Projectile(builder.game, builder.map, slot, builder.player);
                     builder.workUnit.status = 0;
                     builder.workUnit.placeAt(placeX, placeY);
                     builder.workUnit.health = builder.workUnit.maxHealth / 4;
                     builder.updateTargetCoords(builder.workUnit);
                     builder.game.minimap.markObject(builder.workUnit);
                     builder.workStart = System.currentTimeMillis();
                     builder.lastTick = builder.workStart;
                     builder.selectedSlot = -1;
                  }

                  ((Walker)current).deselect();
               } else {
                  // The move target is the clicked world point. The run loop's job 1 drives the
                  // unit's top-left position there.
                  Walker mover = (Walker)current;
                  mover.lastTick = System.currentTimeMillis();
                  mover.targetX2 = worldX;
                  mover.targetY2 = worldY;
                  mover.job = 1;
               }
            }
         } else if(previousType == -1) {
            System.out.println("No old select, and selected " + clicked.id);
            // With nothing selected before, only neutral objects or the client's own can become
            // selected.
            if(clicked.player < 0 || clicked.player == this.currentPlayer) {
               clicked.select();
            }
         } else if(clicked.type == previousType && clicked.id == previousId) {
            System.out.println("Old select = new select, trigger select " + clicked.id);
            clicked.select();
         } else {
            System.out.println("Old select = (" + previousType + "," + previousId + "), New select = (" + clicked.type + "," + clicked.id + "," + clicked.kind + ")");
            // A unit is selected and another object was clicked. The kind 0 unit gets a job based
            // on what was clicked. After that, any unit targets the clicked object when it belongs
            // to a different, non-neutral player.
            if(previousType == 1) {
               Walker selectedUnit = (Walker)this.map.getObject(this.map.selectedType, this.map.selectedId);
               if(selectedUnit == null) {
                  this.map.selectedType = -1;
                  this.map.selectedId = -1;
               } else {
                  // The kind tests here do not check the clicked object's type. Any clicked object
                  // of kind 0 goes to attachToTarget.
                  if(selectedUnit.kind == 0) {
                     if(clicked.kind == 0) {
                        selectedUnit.attachToTarget(clicked);
                        selectedUnit.deselect();
                     } else if(clicked.kind == 2) {
                        if(clicked.type == 0 && clicked.kind == 2) {
                           // Chopping starts in phase 1, walking to the clicked tree.
                           selectedUnit.job = 4;
                           selectedUnit.jobPhase = 1;
                           selectedUnit.workState = clicked.type;
                           selectedUnit.workUnit = clicked;
                           selectedUnit.updateTargetCoords(clicked);
                           selectedUnit.lastTick = System.currentTimeMillis();
                        }

                        selectedUnit.deselect();
                     } else if(clicked.type == 0 && clicked.player == selectedUnit.player) {
                        // unfinished buildings get constructed, finished ones repaired
                        if(clicked.status == 0) {
                           selectedUnit.job = 5;
                        } else {
                           selectedUnit.job = 6;
                        }

                        // Both construction and repair start by walking to the building in phase
                        // 1.
                        selectedUnit.jobPhase = 1;
                        selectedUnit.workState = 0;
                        selectedUnit.workUnit = clicked;
                        selectedUnit.updateTargetCoords(clicked);
                        selectedUnit.workStart = System.currentTimeMillis();
                        selectedUnit.lastTick = selectedUnit.workStart;
                        selectedUnit.deselect();
                     }
                  }

                  System.out.println("Attack? " + clicked.player + "," + selectedUnit.player);
                  // This test runs even after a peasant has been given a job above.
                  if(clicked.player != selectedUnit.player && clicked.player != -1) {
                     selectedUnit.setTarget(clicked);
                     selectedUnit.deselect();
                  }
               }
            } else if(previousType == 0 && (clicked.player < 0 || clicked.player == this.currentPlayer)) {
               Projectile selectedBuilding = (Projectile)this.map.getObject(this.map.selectedType, this.map.selectedId);
               selectedBuilding.select();
               clicked.select();
            }
         }
      }

      // Uses the selection as it stands after the view click above.
      if(GraphicsUtil.rectContains(x, y, COMMAND_PANEL)) {
         if(this.map.selectedType == 0) {
            if(commandRow(y) == 1) {
               int column = commandColumn(x);
               GameObject building = this.map.getSelected();
               // Row 1 trains the unit kind listed for this building at the clicked column. For
               // building kind 4, columns 0 to 2 give unit kinds 1 to 3.
               if(column >= 0 && column < TRAIN_OPTIONS[building.kind].length) {
                  building.startWork((byte)1, TRAIN_OPTIONS[building.kind][column]);
               }
            } else if(commandRow(y) == 2) {
               GameObject building = this.map.getSelected();
               if(commandColumn(x) < BUILD_COMMANDS[building.kind].length) {
                  System.out.println(commandColumn(x) + "," + BUILD_COMMANDS[building.kind].length + "," + building.meetsRequirements(BUILD_COMMANDS[building.kind][commandColumn(x)]));
               }
               // Row 2 starts an upgrade only when meetsRequirements accepts the target kind. The
               // target kind is stored in jobPhase until the building loop applies it.
               if(commandColumn(x) < BUILD_COMMANDS[building.kind].length && building.meetsRequirements(BUILD_COMMANDS[building.kind][commandColumn(x)])) {
                  int column = commandColumn(x);
                  building.job = 8;
                  building.jobPhase = (byte)BUILD_COMMANDS[building.kind][column];
                  building.workStart = System.currentTimeMillis();
                  // The duration is in seconds, so kind 7's upgrade ends 50 * 1000 ms after it
                  // starts.
                  building.workEnd = building.workStart + (long)(COMMAND_DURATIONS[building.kind][column] * 1000);
                  building.lastTick = building.workStart;
               }
            }
         } else {
            GameObject selectedObject;
            // Command menu for a kind 0 unit. While placing (selectedSlot > 0), row 3 column 3
            // cancels. With map.dirty set, row 0 picks building kinds 1, 3, 4 and 5, row 1 picks
            // kinds 6 and 7, and row 2 column 3 closes the menu. Otherwise row 1 column 1 opens
            // it.
            if(this.map.selectedType == 1 && (selectedObject = this.map.getSelected()).kind == 0) {
               if(selectedObject.selectedSlot > 0) {
                  if(commandRow(y) == 3 && commandColumn(x) == 3) {
                     selectedObject.selectedSlot = -1;
                  }
               } else if(this.map.dirty) {
                  if(commandRow(y) == 0) {
                     if(commandColumn(x) == 0) {
                        selectedObject.selectedSlot = 1;
                     }

                     if(commandColumn(x) == 1) {
                        selectedObject.selectedSlot = 3;
                     }

                     if(commandColumn(x) == 2) {
                        selectedObject.selectedSlot = 4;
                     }

                     if(commandColumn(x) == 3) {
                        selectedObject.selectedSlot = 5;
                     }
                  } else if(commandRow(y) == 1) {
                     if(commandColumn(x) == 0) {
                        selectedObject.selectedSlot = 6;
                     }

                     if(commandColumn(x) == 1) {
                        selectedObject.selectedSlot = 7;
                     }
                  } else if(commandRow(y) == 2 && commandColumn(x) == 3) {
                     this.map.dirty = false;
                  }
               } else if(commandRow(y) == 1 && commandColumn(x) == 1) {
                  this.map.dirty = true;
               }
            }
         }
      }

      this.repaint();
   }

   /**
    * Called on mouse movement. It only updates the placement spot of a kind 0 unit that is
    * choosing where to build.
    */
   final void setMoveTarget(MouseEvent event) {
      int x = event.getX();
      int y = event.getY();
      GameObject selectedObject;
      if((selectedObject = this.map.getSelected()) == null) {
         return;
      } else if(selectedObject.type != 1) {
         return;
      } else {
         if(selectedObject.kind == 0) {
            if(selectedObject.selectedSlot < 0) {
               return;
            }

            // snap the placement spot to the tile grid
            selectedObject.lastSlot = (this.map.viewX + x - this.map.game.map.scrollX) / this.map.tileWidth * this.map.tileWidth;
            // Snaps the spot down to the tile grid in world pixels. For example, viewX 100, x 250,
            // scrollX 0 and 32 px tiles give 350 / 32 * 32 = 320.
            selectedObject.level = (this.map.viewY + y - this.map.game.map.scrollY) / this.map.tileHeight * this.map.tileHeight;
         }

      }
   }

   /**
    * Debug dump triggered by F1. It prints every building, every unit and each player's per-kind
    * building counts to standard output.
    */
   private void dumpAll() {
      System.out.println("Dump building content:");
      Enumeration buildingEnum = this.map.buildings.elements();

      while(buildingEnum.hasMoreElements()) {
         Projectile building = (Projectile)buildingEnum.nextElement();
         building.printDebug();
      }

      System.out.println("Dump unit content:");
      Enumeration unitEnum = this.map.units.elements();

      while(unitEnum.hasMoreElements()) {
         Walker unit = (Walker)unitEnum.nextElement();
         unit.printDebug();
      }

      System.out.println("Dump playerInfo content:");

      for(int i = 0; i < this.players.length; ++i) {
         PlayerState player = this.players[i];
         System.out.println("PlaerInfo[" + player.kind + "]");

         for(int j = 0; j < player.items.length; ++j) {
            System.out.print("buildingQty[" + j + "]=" + player.items[j] + ",");
         }

         System.out.println();
      }

   }

   static {
      int[] unitArmor = {0, 2, 0, 5};
      double[] unitSight = {60.0D, 140.0D, 140.0D, 140.0D};
      // Unit kinds in the UNIT_ tables are 0 to 3; building kinds in the BUILD_ and later tables
      // are 0 to 8.
      BUILD_SIZES = new int[][]{{32, 32}, {32, 32}, {32, 32}, {57, 52}};
      UNIT_NAMES = new String[]{"Peasant", "Footman", "Bowman", "Knight"};
      UNIT_COSTS = new int[]{200, 420, 505, 835};
      UNIT_SPEEDS = new int[]{190, 270, 270, 350};
      UNIT_RANGES = new int[]{75, 135, 205, 245};
      UNIT_LEVEL_REQS = new int[]{0, 0, 30, 60};
      UNIT_TYPE_IDS = new int[]{1, 2, 3, 4};
      UNIT_DAMAGE = new int[]{15, 20, 26, 45};
      UNIT_RANGED_FLAGS = new byte[]{(byte)0, (byte)0, (byte)1, (byte)0};
      UNIT_ATTACK_RANGE = new int[][]{{2, 9}, {5, 20}, {16, 26}, {26, 36}};
      int[][] unitMinRanges = {{0, 0}, {0, 0}, {16, 26}, {0, 0}};
      UNIT_RANGE_BANDS = new int[][]{{0, 16}, {0, 16}, {0, 128}, {0, 16}};
      UNIT_COOLDOWN = new int[]{2000, 1200, 1500, 1500};
      byte[][] unitUpgradePath = {new byte[0], new byte[0], {5}, {2, 6, 2}};
      // Building kinds 0 and 2 have 0 HP and no costs in the rows below.
      ICON_SIZES = new int[][]{{64, 64}, {64, 64}, {32, 32}, {32, 32}, {64, 64}, {64, 64}, {64, 64}, {32, 64}, {32, 64}};
      BUILD_NAMES = new String[]{"\u91d1\u7926", "\u93ae", "\u6a39", "\u8fb2\u5834", "\u5175\u623f", "\u6728\u5ee0", "\u9435\u5ee0", "\u77ad\u671b\u53f0", "\u7bad\u5854"};
      BUILD_HP = new int[]{0, 1500, 0, 500, 1500, 900, 1200, 300, 500};
      BUILD_GOLD_COST = new int[]{0, 385, 0, 80, 160, 120, 140, 30, 70};
      BUILD_WOOD_COST = new int[]{0, 205, 0, 20, 60, 0, 20, 60, 50};
      BUILD_FOOD_COST = new int[]{0, 12, 0, 6, 0, 0, 0, 0, 0};
      // Read as seconds by the construction and repair formulas in run().
      BUILD_TIME = new int[]{0, 180, 0, 35, 60, 60, 70, 25, 50};
      int[] buildWorkerLimits = {0, 5, 0, 5, 5, 5, 5, 0, 5};
      TRAIN_OPTIONS = new int[][]{new int[0], {0}, new int[0], new int[0], {1, 2, 3}, new int[0], new int[0], new int[0], new int[0]};
      BUILD_COMMANDS = new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {8}, new int[0]};
      COMMAND_DURATIONS = new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {50}, new int[0]};
      ITEM_LEVELS = new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {1}, new int[0], {5}};
      ATTACK_TARGETS = new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {23, 27}};
      ATTACK_RANGES = new int[][]{new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], {0, 128}};
      // Only the kind 8 entry is used, as that building's 900 ms wait between shots.
      BUILD_TRAIN_TIME = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 900};
      BUILDING_FLAGS = new byte[]{(byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)0, (byte)1};
      BACKGROUND = new Color(0, 0, 0);
      // Indexed by player number; six colors cover the six seats.
      PLAYER_COLORS = new Color[]{Color.blue, Color.cyan, Color.orange, Color.magenta, Color.red, Color.yellow};
      // Starts at x = 130, just right of the 128 px minimap at x = 0, and at y = 351, just below
      // the 350 px view. COMMAND_PANEL follows at x = 463.
      INFO_PANEL = new Rectangle(130, 351, 332, 128);
      COMMAND_PANEL = new Rectangle(463, 351, 129, 129);
   }
}
