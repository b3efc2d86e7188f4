/*
 * Callback receiving an advertising event as service id, event id, two values and a time.
 */
package com.lormelor.fanpage.adv;

public interface OnAdvertisingEventListener {
    
	public abstract void onAdvertisingEvent(Integer serviceId, Integer eventId, Integer value1, Integer value2, Long serviceTime);
}
