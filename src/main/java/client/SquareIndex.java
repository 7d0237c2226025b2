/*
 * Keeps a two-way mapping between 60 cell numbers and 121 slot numbers, with -1 marking an
 * unmapped entry on either side. init wipes both arrays and rebuilds a fixed starting layout. link
 * is the one method that writes a pair. relocate moves whichever cell sits on a slot to another
 * slot. copyFrom duplicates another index in full, so a layout can be saved and restored.
 */
package client;

final class SquareIndex {
   byte[] cellToSlot;
   byte[] slotToCell;

   public SquareIndex(ChineseCheckersPanel window) {
      this.cellToSlot = new byte[60];
      this.slotToCell = new byte[121];
      this.init();
   }

   /**
    * Both arrays are copied element by element into this object's own arrays, which are never
    * replaced.
    */
   final void copyFrom(SquareIndex other) {
      System.arraycopy(other.cellToSlot, 0, this.cellToSlot, 0, 60);
      System.arraycopy(other.slotToCell, 0, this.slotToCell, 0, 121);
   }

   final void init() {
      byte i;
      for(i = 0; i < 121; ++i) {
         this.slotToCell[i] = -1;
      }

      for(i = 0; i < 60; ++i) {
         this.cellToSlot[i] = -1;
      }

      // Cells 0 to 9 start on the slots of the same number; the other 50 follow the fixed table
      // below.
      this.link((byte)0, (byte)0);
      this.link((byte)1, (byte)1);
      this.link((byte)2, (byte)2);
      this.link((byte)3, (byte)3);
      this.link((byte)4, (byte)4);
      this.link((byte)5, (byte)5);
      this.link((byte)6, (byte)6);
      this.link((byte)7, (byte)7);
      this.link((byte)8, (byte)8);
      this.link((byte)9, (byte)9);
      this.link((byte)10, (byte)22);
      this.link((byte)11, (byte)21);
      this.link((byte)12, (byte)34);
      this.link((byte)13, (byte)20);
      this.link((byte)14, (byte)33);
      this.link((byte)15, (byte)45);
      this.link((byte)16, (byte)19);
      this.link((byte)17, (byte)32);
      this.link((byte)18, (byte)44);
      this.link((byte)19, (byte)55);
      this.link((byte)20, (byte)110);
      this.link((byte)21, (byte)109);
      this.link((byte)22, (byte)97);
      this.link((byte)23, (byte)108);
      this.link((byte)24, (byte)96);
      this.link((byte)25, (byte)85);
      this.link((byte)26, (byte)107);
      this.link((byte)27, (byte)95);
      this.link((byte)28, (byte)84);
      this.link((byte)29, (byte)74);
      this.link((byte)30, (byte)120);
      this.link((byte)31, (byte)118);
      this.link((byte)32, (byte)119);
      this.link((byte)33, (byte)115);
      this.link((byte)34, (byte)116);
      this.link((byte)35, (byte)117);
      this.link((byte)36, (byte)111);
      this.link((byte)37, (byte)112);
      this.link((byte)38, (byte)113);
      this.link((byte)39, (byte)114);
      this.link((byte)40, (byte)98);
      this.link((byte)41, (byte)86);
      this.link((byte)42, (byte)99);
      this.link((byte)43, (byte)75);
      this.link((byte)44, (byte)87);
      this.link((byte)45, (byte)100);
      this.link((byte)46, (byte)65);
      this.link((byte)47, (byte)76);
      this.link((byte)48, (byte)88);
      this.link((byte)49, (byte)101);
      this.link((byte)50, (byte)10);
      this.link((byte)51, (byte)11);
      this.link((byte)52, (byte)23);
      this.link((byte)53, (byte)12);
      this.link((byte)54, (byte)24);
      this.link((byte)55, (byte)35);
      this.link((byte)56, (byte)13);
      this.link((byte)57, (byte)25);
      this.link((byte)58, (byte)36);
      this.link((byte)59, (byte)46);
   }

   final void relocate(byte slot, byte newSlot) {
      // The slot must hold a cell, because an empty one yields -1 and cellToSlot[-1] throws
      // ArrayIndexOutOfBoundsException. Example after init: relocate(0, 50) leaves slot 0 at -1,
      // cellToSlot[0] at 50 and slotToCell[50] at 0.
      this.link(this.slotToCell[slot], newSlot);
   }

   final void link(byte cell, byte slot) {
      // Clearing the cell's previous slot first stops that slot from still pointing at the moved
      // cell.
      if(this.cellToSlot[cell] != -1) {
         this.slotToCell[this.cellToSlot[cell]] = -1;
      }

      this.cellToSlot[cell] = slot;
      this.slotToCell[slot] = cell;
   }
}
