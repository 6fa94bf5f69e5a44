/*
 * Keeps one Callback per event name and sends named events to it. Registering a name also starts
 * the source that produces that event: gesture bits for tap and the four swipes, a
 * scroll-to-bottom flag, shake, keyboard, battery and screenshot callbacks on shared device
 * singletons, or an idle timeout and pending events held by AppController. Unregistering stops the
 * matching source again. Events come from handleKeyCode, from touches fed through onTouch into a
 * GestureTracker, and from the device callbacks. All of them end in dispatchEvent, which calls the
 * listener stored under that name.
 */
package com.uzmap.pkg.uzcore.view;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.evdavex.common.util.StringUtils;
import com.evdavex.device.capture.ScreenshotCallback;
import com.evdavex.device.capture.ScreenshotObserver;
import com.evdavex.device.monitor.BatteryCallback;
import com.evdavex.device.monitor.BatteryInfo;
import com.evdavex.device.monitor.BatteryMonitor;
import com.evdavex.device.monitor.KeyboardState;
import com.evdavex.shake.ShakeCallback;
import com.evdavex.shake.ShakeEventCallback;
import com.evdavex.shake.ShakeManager;
import com.evdavex.shake.ShakeSensor;
import com.uzmap.pkg.uzcore.AppController;
import com.uzmap.pkg.uzcore.DeviceMetrics;
import com.uzmap.pkg.uzcore.GestureTracker;
import com.uzmap.pkg.uzcore.external.JsonBuilder;

import java.util.Hashtable;

import org.json.JSONObject;

public class EventManager {
	/**
	 * A listener is stored under the name returned by getName. invoke receives the event payload
	 * and an event id, and its boolean is what dispatchEvent returns. The payload is null for
	 * taps, swipes, keys, shake and keyboard hide. getIntOption is only read for the "timeout" of
	 * an "appidle" listener.
	 */
	public static interface Callback {

		public abstract boolean invoke(JSONObject object, String eventId);

		public abstract String getName();

		public abstract int getIntOption(String key);

	}

	/**
	 * initGesture creates this on the first tap or swipe registration, and it is kept after that.
	 * From then on every touch given to onTouch reaches it, and the flag bits decide whether a tap
	 * or swipe is dispatched.
	 */
	private GestureTracker gestureDetector;

	private boolean scrollToBottom;
	private Context context;
	/**
	 * Holds one listener per name, so registering a name again replaces the earlier callback.
	 * Hashtable rejects null keys, so a Callback whose getName returns null makes registration
	 * throw NullPointerException.
	 */
	private final Hashtable<String, Callback> listeners;
	private BatteryCallback batteryListener;
	private ShakeCallback shakeListener;
	private ScreenshotCallback screenshotListener;
	private ShakeEventCallback keyboardShowListener;
	private ShakeEventCallback keyboardHideListener;
	/**
	 * Gesture bits as registerListener assigns them: 1 tap, 4 swipeleft, 8 swiperight, 16 swipeup,
	 * 32 swipedown.
	 */
	private int flags;

	/**
	 * Passed to GestureTracker together with the system touch slop. It is read from
	 * DeviceMetrics.density once, when the class is initialised.
	 */
	private static float tapSlop = DeviceMetrics.density;
	
	public EventManager(Context context) {
		this.context = context;
		this.listeners = new Hashtable<String, Callback>();
	}

	/**
	 * True when any one of the given bits is set. isFlagSet(60) is therefore true if even one
	 * swipe direction is on.
	 */
	public boolean isFlagSet(int flags) {
		return (this.flags & flags) != 0;
	}

	/**
	 * Adds the given bits and keeps the rest; for example, flags 1 after setFlags(16) become 17.
	 */
	public void setFlags(int flags) {
		this.flags = (this.flags & ~flags) | flags;
	}

	/**
	 * Removes only the given bits; for example, 17 after clearFlags(1) becomes 16.
	 */
	public void clearFlags(int flags) {
		this.flags = this.flags & ~flags;
	}


	public boolean isScrollToBottom() {
		return scrollToBottom;
	}

	private void setScrollToBottom(boolean enabled) {
		this.scrollToBottom = enabled;
	}

	private boolean isTapEnabled() {
		return isFlagSet(1);
	}
	
	/**
	 * 60 is 4|8|16|32, the four swipe bits set in registerListener.
	 */
	private boolean isSwipeEnabled() {
		// bits of the four swipe directions
		return isFlagSet(60);
	}

	/**
	 * Enabling sets the bit and makes sure the detector exists. Disabling clears only the bit and
	 * leaves the detector in place.
	 */
	private void setGestureEnabled(boolean enabled, int what) {
		if (enabled) {
			setFlags(what);
			initGesture();
		} else {
			clearFlags(what);
		}
	}


	private void initGesture() {
		if (gestureDetector != null) {
			return;
		}
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureTracker(touchSlop, tapSlop) {

			@Override
			public void onTap() {
				if (isTapEnabled()) {
					dispatchEvent("tap", null, null);
				}
			}

			@Override
			public void onSwipe(String name) {
				if (isSwipeEnabled()) {
					dispatchEvent(name, null, null);
				}
			}
		};
	}

	/**
	 * Stores the listener first, then starts the source for its name. Names not in the switch,
	 * such as "longpress" or "keyback", are only stored, and handleKeyCode finds them through
	 * hasListener. For "appintent" and "noticeclicked", AppController is asked to dispatch its
	 * pending event of that name at registration time.
	 */
	private void registerListener(final Callback l) {
		String name = l.getName();
		listeners.put(name, l);
		switch (name) {
			case "tap":
				setGestureEnabled(true, 1);
				break;
			case "swipeup":
				setGestureEnabled(true, 16);
				break;
			case "swipedown":
				setGestureEnabled(true, 32);
				break;
			case "swiperight":
				setGestureEnabled(true, 8);
				break;
			case "swipeleft":
				setGestureEnabled(true, 4);
				break;
			case "scrolltobottom":
				setScrollToBottom(true);
				break;
			case "shake":
				setShakeEnabled(true);
				break;
			case "keyboardshow":
				setKeyboardShowEnabled(true);
				break;
			case "keyboardhide":
				setKeyboardHideEnabled(true);
				break;
			case "appintent":
				fireAppIntent();
				break;
			case "appidle":
				setIdleTimeout(true, l.getIntOption("timeout"));
				break;
			case "batterylow":
			// Both battery names share one BatteryCallback, which picks the event name on each
			// change.
			case "batterystatus":
				setBatteryEnabled(true);
				break;
			case "takescreenshot":
				setScreenshotEnabled(true);
				break;
			case "noticeclicked":
				fireNoticeClicked();
				break;
		}
	}
	
	private void unregisterListener(String name) {		
		// An unregistered name does nothing, because the switch runs only after a real removal.
		if (listeners.remove(name) != null) {
			switch (name) {
				case "tap":
					setGestureEnabled(false, 1);
					break;
				case "swipeup":
					setGestureEnabled(false, 16);
					break;
				case "swipedown":
					setGestureEnabled(false, 32);
					break;
				case "swiperight":
					setGestureEnabled(false, 8);
					break;
				case "swipeleft":
					setGestureEnabled(false, 4);
					break;
				case "scrolltobottom":
					setScrollToBottom(false);
					break;
				case "shake":
					setShakeEnabled(false);
					break;
				case "keyboardshow":
					setKeyboardShowEnabled(false);
					break;
				case "keyboardhide":
					setKeyboardHideEnabled(false);
					break;
				case "appidle":
					setIdleTimeout(false, 0);
					break;
				case "batterylow":
				case "batterystatus":
					// This name's entry is already gone, so the check really looks at the other
					// battery name. The shared callback stays attached while either name is still
					// registered.
					if (!hasListener("batterylow") && !hasListener("batterystatus")) {
						setBatteryEnabled(false);
					}
					break;
				case "takescreenshot":
					setScreenshotEnabled(false);
					break;
			}
		}
	}

	/**
	 * The callback is built on the first enable and reused after that. Disabling removes it from
	 * ShakeManager and drops it, so the next enable builds a new one.
	 */
	private void setKeyboardShowEnabled(boolean enabled) {
		if (enabled) {
			if (keyboardShowListener == null) {
				keyboardShowListener = new ShakeEventCallback() {

					@Override
					public void onKeyboardChanged(KeyboardState info) {
						if (info.visible) {
							JsonBuilder dict = new JsonBuilder();
							// The keyboard height is sent as "h", converted from pixels to dp.
							dict.put("h", DeviceMetrics.pxToDp(info.height));
							fireEvent("keyboardshow", dict, null);
						}
					}
				};
			}
			ShakeManager.getInstance(context).addCallback(keyboardShowListener);
		} else if (keyboardShowListener != null) {
			ShakeManager.getInstance(context).removeCallback(
					keyboardShowListener);
			keyboardShowListener = null;
		}
	}

	private void setKeyboardHideEnabled(boolean enabled) {
		if (enabled) {
			if (keyboardHideListener == null) {
				keyboardHideListener = new ShakeEventCallback() {

					@Override
					public void onKeyboardChanged(KeyboardState info) {
						// Reacts only to the hidden state and sends no payload. Visible states are
						// handled by keyboardShowListener.
						if (!info.visible) {
							dispatchEvent("keyboardhide", null, null);
						}
					}
				};
			}
			ShakeManager.getInstance(context).addCallback(keyboardHideListener);
		} else if (keyboardHideListener != null) {
			ShakeManager.getInstance(context).removeCallback(
					keyboardHideListener);
			keyboardHideListener = null;
		}
	}

	/**
	 * Enabling with a timeout of zero or less does nothing. Otherwise seconds become milliseconds,
	 * e.g. 30 becomes 30000. Disabling passes 0. The context must be an Activity, or the cast
	 * throws ClassCastException.
	 */
	private void setIdleTimeout(boolean enabled, int seconds) {
		if (enabled && seconds <= 0) {
			return;
		}
		AppController.from((Activity) context).setIdleTimeout(enabled, seconds * 1000);
	}

	private void fireAppIntent() {
		AppController.from((Activity) context).dispatchPendingEvent("appintent");
	}

	private void fireNoticeClicked() {
		AppController.from((Activity) context).dispatchPendingEvent("noticeclicked");
	}

	private void setBatteryEnabled(boolean enabled) {
		if (enabled) {
			if (batteryListener == null) {
				batteryListener = new BatteryCallback() {

					@Override
					public void onBatteryChanged(boolean low, BatteryInfo info) {
						JsonBuilder dict = new JsonBuilder();
						dict.put("level", info.level);
						dict.put("isPlugged", info.plugged);
						// A low reading is sent as "batterylow", any other as "batterystatus".
						// Both carry "level" and "isPlugged".
						fireEvent(!low ? "batterystatus" : "batterylow", dict, "");
					}
				};
			}
			BatteryMonitor.getInstance(context).addCallback(batteryListener);
		} else if (batteryListener != null) {
			BatteryMonitor.getInstance(context)
					.removeCallback(batteryListener);
			batteryListener = null;
		}
	}

	/**
	 * Same lifecycle as the other device callbacks. Each screenshot is sent as "takescreenshot"
	 * with its "url".
	 */
	private void setScreenshotEnabled(boolean enabled) {
		if (enabled) {
			if (screenshotListener == null) {
				screenshotListener = new ScreenshotCallback() {

					@Override
					public void onScreenshot(String url) {
						JsonBuilder dict = new JsonBuilder();
						dict.put("url", url);
						fireEvent("takescreenshot", dict, null);
					}
				};
			}
			ScreenshotObserver.getInstance(context)
					.addCallback(screenshotListener);
		} else if (screenshotListener != null) {
			ScreenshotObserver.getInstance(context)
					.removeCallback(screenshotListener);
			screenshotListener = null;
		}
	}

	private void setShakeEnabled(boolean enabled) {
		if (enabled) {
			if (shakeListener == null) {
				shakeListener = new ShakeCallback() {

					@Override
					public void onShake() {
						dispatchEvent("shake", null, null);
					}
				};
			}
			ShakeSensor.getInstance(context).addCallback(shakeListener);
		} else if (shakeListener != null) {
			ShakeSensor.getInstance(context).removeCallback(shakeListener);
			shakeListener = null;
		}
	}

	/**
	 * Detaches the shake, battery, screenshot and both keyboard callbacks, then empties the map.
	 * Gesture bits, scrollToBottom and the idle timeout keep their values, but with the map empty
	 * dispatchEvent finds no one to call.
	 */
	public final void resetAll() {
		setShakeEnabled(false);
		setBatteryEnabled(false);
		setScreenshotEnabled(false);
		setKeyboardShowEnabled(false);
		setKeyboardHideEnabled(false);
		clearListeners();
	}

	public final void clearListeners() {
		listeners.clear();
	}

	public final void addListener(Callback l) {
		registerListener(l);
	}

	/**
	 * Names that StringUtils.isEmpty reports as empty return before the Hashtable is touched.
	 */
	public void unregisterByName(String name) {
		if (StringUtils.isEmpty(name)) {
			return;
		}
		unregisterListener(name);
	}


	/**
	 * dict must not be null, since it is converted with toJson before dispatch. The listener's
	 * result is dropped.
	 */
	public void fireEvent(String name, JsonBuilder dict, String eventId) {
		dispatchEvent(name, dict.toJson(), eventId);
	}

	/**
	 * Returns whether the key is consumed: only when a listener for its name exists, which then
	 * hears the key's event.
	 */
	public final boolean handleKeyCode(int keyCode) {
		// For example, KEYCODE_BACK with a "keyback" listener dispatches and returns true. Without
		// that listener it returns false and nothing is dispatched.
		String listenerName;
		switch (keyCode) {
			// custom code used for long presses
			case 1000:
				if (hasListener("longpress")) {
					dispatchEvent("longpress", null, null);
					return true;
				}
				return false;
			case KeyEvent.KEYCODE_MENU:
				listenerName = "keymenu";
				break;
			case KeyEvent.KEYCODE_BACK:
				listenerName = "keyback";
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				listenerName = "volumeup";
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				listenerName = "volumedown";
				break;
			default:
				return false;
		}
		if (hasListener(listenerName)) {
			dispatchEvent(listenerName, null, null);
			return true;
		}
		return false;
	}

	/**
	 * Always returns false, so the touch is never reported as consumed. Before any tap or swipe
	 * registration no detector exists and the event is ignored.
	 */
	public final boolean onTouch(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return false;
	}

	/**
	 * Returns the listener's own result, or false when no listener is stored under the name.
	 */
	public boolean dispatchEvent(String name, JSONObject obj, String eventId) {
		final Callback l = getListener(name);
		if (l != null) {
			return l.invoke(obj, eventId);
		}
		return false;
	}

	/**
	 * True only when bit 1 and all bits of 60 are clear, e.g. once tap and every swipe have been
	 * unregistered.
	 */
	public boolean isGestureIdle() {
		return !isTapEnabled() && !isSwipeEnabled();
	}

	public final boolean hasListener(String name) {
		return listeners.containsKey(name);
	}

	public final Callback getListener(String name) {
		return listeners.get(name);
	}
}
