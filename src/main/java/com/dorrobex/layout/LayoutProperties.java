/*
 * Declares a contract for setting layout and display properties, most of them through overloads
 * that take a float, a String and often an int, plus a reset and a few int and boolean queries.
 * The interface holds no state or logic, so how values are parsed, stored or combined, and any
 * order of calls, is left to implementing classes.
 */
package com.dorrobex.layout;

public interface LayoutProperties {

	/**
	 * Java picks an overload by the argument's static type, so setGravity(3) calls the int
	 * version, setGravity(3f) the float one and setGravity("3") the String one.
	 */
	public void setGravity(float gravity);
	public void setGravity(String gravity);
	public void setGravity(int gravity);
	
	public void setJustification(float just);
	public void setJustification(String just);
	public void setJustification(int just);
	
	public void setAlpha(float alpha);
	
	public void setBorderWidth(float borderWidth);
	
	public void setCornerRadius(float cornerRadius);
	public void setCornerRadius(String radius);
	
	public void setDuration(float duration);
	public void setDuration(String duration);
	
	public void setElevation(float elevation);
	public void setElevation(String elevation);
	/**
	 * Elevation is the only property here that also accepts a boolean.
	 */
	public void setElevation(boolean elevation);
	
	public void setFontSize(float fontSize);
	public void setFontSize(String size);
	
	public void setIndent(String indent);
	public void setIndent(float indent);
	public void setIndent(int value);
	
	public void setKerning(float kerning);
	public void setKerning(String kerning);
	public void setKerning(int kerning);
	
	public void setLeft(float left);
	public void setLeft(String left);
	public void setLeft(int left);
	
	public void setMargin(float margin);
	public void setMargin(String margin);
	public void setMargin(int margin);
	
	public void setMaxLines(float maxLines);
	public void setMaxLines(String maxLines);
	public void setMaxLines(int maxLines);
	
	public void setOpacity(float opacity);
	public void setOpacity(String opacity);
	public void setOpacity(int opacity);
	
	public void setPadding(float padding);
	public void setPadding(String padding);
	public void setPadding(int padding);
	
	public void setQuality(float quality);
	public void setQuality(String quality);
	public void setQuality(int quality);
	
	public void setRadius(float radius);
	public void setRadius(String radius);
	
	public void setScale(float scale);
	public void setScale(String scale);
	
	public void setTransition(String transition);
	public void setTransition(float transition);
	
	public void setUnit(float unit);
	
	public void setVelocity(float velocity);
	
	/**
	 * Width has only a float setter, while height also takes an int or a String.
	 */
	public void setWidth(float width);
	public void setHeight(float height);
	public void setHeight(int height);
	public void setHeight(String height);
	
	public void setX(float x);
	public void setY(float y);
	
	public void reset();
	
	public void setZ(float z);
	
	public void setBottom(float bottom);

	/**
	 * getX and getUnit return int while setX and setUnit take float, so a value read back cannot
	 * equal a non-integral float that was set.
	 */
	public int getX(); 
	/**
	 * No setter in this interface matches getCount.
	 */
	public int getCount(); 
	public int getUnit();
	
	public boolean isVisible();
	public boolean isWrapped(); 
	public boolean isTransparent();
}
