/*
 * Keeps players in a map keyed by their index, plus a fixed array of seats. All map access is
 * synchronized. Lookups by index or by name mark the found player through touch. clearAll disposes
 * every seat before emptying the map.
 */
package client;

import app.ByteList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ResourceCache extends ByteList {
   HashMap byId;
   private Seat[] slots;

   ResourceCache(int capacity, int slotCount) {
      super(capacity);
      this.byId = new HashMap();
      // Counts outside 0 to 128, negative ones included, give 128 slots.
      this.slots = new Seat[slotCount >= 0 && slotCount <= 128?slotCount:128];
   }

   public final synchronized void put(Player player) {
      if(player == null) {
         return;
      }

      if(player.index < 0) {
         return;
      }

      this.byId.put(Integer.valueOf(player.index), player);
      // A later player with the same index replaces the earlier one in the map.
      Player.register(player);
   }

   public final synchronized void clearAll() {
      for(int i = 0; i < this.slots.length; ++i) {
         if(this.slots[i] != null) {
            this.slots[i].dispose();
            this.slots[i] = null;
         }
      }

      this.byId.clear();
   }

   private boolean isValidSlot(int slot) {
      if(this.slots == null) {
         return false;
      }

      if(slot < 0) {
         return false;
      }

      // Only the low 7 bits of the slot are used, so with 128 slots a slot of 130 resolves to 2.
      return (slot &= 127) >= 0 && slot < this.slots.length;
   }

   public final synchronized Player get(int id) {
      if(id < 0) {
         return null;
      }

      Player player = null;
      if((player = (Player)this.byId.get(Integer.valueOf(id))) != null) {
         player.touch();
      }

      return player;
   }

   public final synchronized Player findByName(String name) {
      if(name == null) {
         return null;
      }

      // A linear scan; when several players share a label, whichever the HashMap yields first is
      // returned.
      for(Map.Entry entry : (Set<Map.Entry>)this.byId.entrySet()) {
         Player player;
         if((player = (Player)entry.getValue()).label.equals(name)) {
            player.touch();
            return player;
         }
      }

      return null;
   }

   /**
    * Unlike the other map and slot accessors, this read is not synchronized.
    */
   public final Seat getSlot(int slot) {
      if(!this.isValidSlot(slot)) {
         return null;
      }

      Seat[] seats;
      return (seats = this.slots)[slot & 127];
   }

   public final int capacity() {
      return this.slots == null?0:this.slots.length;
   }

   public final synchronized void remove(Player player) {
      if(player == null) {
         return;
      }

      this.byId.remove(Integer.valueOf(player.index));
   }

   public final synchronized void removeById(int id) {
      if(id < 0) {
         return;
      }

      this.byId.remove(Integer.valueOf(id));
   }

   public final synchronized void setSlot(int slot, Seat seat) {
      if(!this.isValidSlot(slot)) {
         return;
      }

      if(seat == null) {
         Seat[] cleared;
         (cleared = this.slots)[slot & 127] = null;
      } else {
         Seat[] seats;
         (seats = this.slots)[slot & 127] = seat;
      }
   }
}
