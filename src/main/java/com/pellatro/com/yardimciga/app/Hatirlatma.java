/*
 * Holds one reminder entry as plain mutable fields, with several accessor pairs acting as aliases
 * that read and write the same fields under column or calendar names. Most string getters turn
 * null into "", and the two formatting methods convert stored date text from "yyyy-MM-dd HH:mm" to
 * "dd MMMM yyyy HH:mm" through CUtility.convertDateFormat, falling back to the raw text when
 * parsing fails.
 */
package com.pellatro.com.yardimciga.app;

import com.pellatro.lib.CUtility;

import java.text.ParseException;
import java.util.Calendar;

public class Hatirlatma {
	private String title;
	private String description;
	private String address;
	private String date;
	private String type;
	private int id;
	/**
	 * Set only through setCalendar; no constructor fills it, so getCalendar can return null.
	 */
	private Calendar calendar;
	private String time;
	private String dateTime;
	private String name;
	private String label;
	/**
	 * Also written by setCount, so the count and the flags share one value.
	 */
	private int flags;
	/**
	 * Read by both getAllDay and getTimerValue, and written by setOffset and setAllDay.
	 */
	private int offset;
	private int interval;

	public Hatirlatma() {
	}
	/**
	 * The only constructor that sets id, label and offset.
	 */
	public Hatirlatma(String name, String desc, String address, int id, String title, String time, String label, String date, String type, int offset, int flags, int repeatInterval) {
		this.name = name;
		this.description = desc;
		this.address = address;
		this.id = id;
		this.title = title;
		this.time = time;
		this.label = label;
		this.date = date;
		this.type = type;
		this.offset = offset;
		this.flags = flags;
		this.interval = repeatInterval;
	}
	/**
	 * Leaves id, offset and flags at 0 and label at null.
	 */
	public Hatirlatma(String name, String date, String address, String aciklama, String type, String time, String title, int interval, String datetime) {
		this.name = name;
		this.date = date;
		this.dateTime = datetime;
		this.address = address;
		this.description = aciklama;
		this.type = type;
		this.time = time;
		this.title = title;
		this.interval = interval;
	}
	/**
	 * Same as the previous constructor but also stores flags.
	 */
	public Hatirlatma(String name, String date, String address, String aciklama, String type, String time, String title, int interval, String datetime, int flags) {
		this.name = name;
		this.date = date;
		this.dateTime = datetime;
		this.address = address;
		this.description = aciklama;
		this.type = type;
		this.flags = flags;
		this.time = time;
		this.title = title;
		this.interval = interval;
	}
	public void setType(String type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public String getDescription() {
		return (this.description == null ? "" : this.description);
	}

	public String getAddress() {
		return (this.address == null ? "" : this.address);
	}

	public Calendar getCalendar() {
		return this.calendar;
	}

	/**
	 * Prefers dateTime; if it is null, empty or formats to "", it falls back to date, and a date
	 * that fails to convert is returned unformatted.
	 */
	public String getFormattedDateTime() {
		String formattedDateTime = "";
		try {
			if (this.dateTime != null) {
				if(!this.dateTime.isEmpty()) {
					formattedDateTime = CUtility.convertDateFormat(this.dateTime, "yyyy-MM-dd HH:mm", "dd MMMM yyyy HH:mm");
				}
			}
			if (formattedDateTime != null) {
				if (!formattedDateTime.isEmpty()) {
					return formattedDateTime;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (this.date != null)
				formattedDateTime = CUtility.convertDateFormat(this.date, "yyyy-MM-dd HH:mm", "dd MMMM yyyy HH:mm");
		} catch (Exception e) {
			e.printStackTrace();
			if (this.date != null)
				return this.date;
			else
				return "";
		}
		if (formattedDateTime != null)
			return formattedDateTime;
		else
			return "";
	}

	/**
	 * Catches only ParseException; any other exception from the conversion reaches the caller.
	 */
	public String getFormattedDate() {
		String formattedDate = "";
		try {
			if (this.date != null)
				formattedDate = CUtility.convertDateFormat(this.date, "yyyy-MM-dd HH:mm", "dd MMMM yyyy HH:mm");
		} catch (ParseException e) {
			e.printStackTrace();
			if (this.date != null)
				return this.date;
			else
				return "";
		}
		if (formattedDate != null)
			return formattedDate;
		else
			return "";
	}
	public String getDateTime() {
		return (this.dateTime == null ? "" : this.dateTime);
	}

	public int getId() {
		return this.id;
	}

	public String getTitle() {
		return (this.title == null ? "" : this.title);
	}

	public String getTime() {
		return (this.time == null ? "" : this.time);
	}

	public int getFlags() {
		return this.flags;
	}

	/**
	 * Unlike most string getters, getLabel and getDate return null unchanged.
	 */
	public String getLabel() {
		return this.label;
	}

	public String getDate() {
		return this.date;
	}

	public String getType() {
		return (this.type == null ? "" : this.type);
	}

	public String getName() {
		return (this.name == null ? "" : this.name);
	}

	public int getOffset() {
		return this.offset;
	}

	public int getInterval() {
		return this.interval;
	}
	public void setDescription(String desc) {
		this.description = desc;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	@Override
	public String toString() {
		// Includes only id, date, address, description and type.
		return "Hatirlatma{" +
				"Id=" + id +
				", Tarih=" + date +
				", Adres='" + address + '\'' +
				", Aciklama='" + description + '\'' +
				", Tip='" + type + '\'' +
				'}';
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDate(String date) {
		this.date = date;
	}


	// Table columns: Tarih is the date, TumGun the offset (repeat level or timer value), GTarih the dateTime.
	private String latitude = "";
	/**
	 * Latitude and longitude start as empty strings, so their getters return null only after a
	 * setter stores null.
	 */
	private String longitude = "";
	private int done;

	public String getTimestamp() {
		return date;
	}

	public void setTimestamp(String timestamp) {
		this.date = timestamp;
	}

	public int getAllDay() {
		return offset;
	}

	public void setAllDay(int allDay) {
		this.offset = allDay;
	}

	/**
	 * Returns the same offset as getAllDay, under another name.
	 */
	public int getTimerValue() {
		return offset;
	}

	public String getGDate() {
		return (this.dateTime == null ? "" : this.dateTime);
	}

	public void setGDate(String gDate) {
		this.dateTime = gDate;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public int getDone() {
		return done;
	}

	public void setDone(int done) {
		this.done = done;
	}

	/**
	 * Writes flags, so getFlags reads the count back.
	 */
	public void setCount(int count) {
		this.flags = count;
	}

	// Calendar entries (ReminderHelper): text is the description, sourceName the name, category the type,
	// startDate the dateTime and endDate the label.
	public void setText(String text) {
		this.description = text;
	}

	public void setSourceName(String sourceName) {
		this.name = sourceName;
	}

	public void setCategory(String category) {
		this.type = category;
	}

	public void setStartDate(String startDate) {
		this.dateTime = startDate;
	}

	public void setEndDate(String endDate) {
		this.label = endDate;
	}
}
