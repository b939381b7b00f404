/*
 * Serves accessibility node lookups and actions by integer id for the f_2 held in owner, wrapping
 * owner.o(id).a in a fresh AccessibilityNodeInfo and routing each action to one of owner's
 * methods.
 */
package app.view;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import d.t_2;

import d0.b0_2;
import d0.s0_2;

import app.view.f_2;

import java.util.WeakHashMap;

public class TouchExplorationHelper extends t_2 {
		public final f_2 owner;
		public TouchExplorationHelper(f_2 other){ 
			super(8, null);
			this.owner=other;
		}
		@Override
		public e0.b_2 t(int virtualId) {
			return new e0.b_2(AccessibilityNodeInfo.obtain(owner.o(virtualId).a));
			
		}
		@Override
		public e0.b_2 u(int focusType) {
			// A focusType of 2 reads owner.k and anything else reads owner.l; Integer.MIN_VALUE
			// there means there is no id, so null is returned.
			int virtualId = focusType == 2 ? owner.k : owner.l;
			if (virtualId == Integer.MIN_VALUE) {
				return null;
			}
			return new e0.b_2(AccessibilityNodeInfo.obtain(owner.o(virtualId).a));
		}
		
		@Override
		public boolean w(int virtualId, int action, Bundle bundle) {
			boolean z;
			// Id -1 skips owner's methods and goes to b0_2.j with the view in owner.i.
			if (virtualId == -1) {
				View view = this.owner.i;
				WeakHashMap viewMap = s0_2.a;
				return b0_2.j(view, action, bundle);
			} else if (action != 1) {
				if (action != 2) {
					if (action != 64) {
						return action != 128 ? this.owner.p(virtualId, action, bundle) : this.owner.j(virtualId);
					} else if (!this.owner.h.isEnabled() || !this.owner.h.isTouchExplorationEnabled()) {
						return false;
					} else {
						// Requesting the id already in owner.k returns false. Otherwise the
						// previous id, if any, goes through owner.j before owner.k changes, then
						// owner.i is invalidated and owner.s is called with 32768.
						int focusedId = this.owner.k;
						if (focusedId != virtualId) {
							if (focusedId != Integer.MIN_VALUE) {
								this.owner.j(focusedId);
							}
							this.owner.k = virtualId;
							this.owner.i.invalidate();
							this.owner.s(virtualId, 32768);
							z = true;
						} else {
							z = false;
						}
						return !z ? false : true;
					}
				} else {
					return this.owner.k(virtualId);
				}
			} else {
				return this.owner.r(virtualId);
			}
			
		}
	}
