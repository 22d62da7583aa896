/*
 * Plain holder for a car's details and its verification state, filled through setters and read
 * back through getters with no checks; nothing here ties reason to status, and both are stored as
 * given.
 */
package com.zallavik.pinche.models;

import java.util.ArrayList;

/**
 * A driver's car. status 2 or 3 locks editing and 4 means the verification was rejected;
 * reason then says why.
 */
public class CarInfo {
	private String model;
	private String carno;
	private String vinno;
	private String engineno;
	private String description;
	/**
	 * Null until setPictures or addPicture is called, so getPictures can return null.
	 */
	private ArrayList<CarPictureInfo> pictures;
	private int status;
	private String reason;

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getVinno() {
		return vinno;
	}

	public void setVinno(String vinno) {
		this.vinno = vinno;
	}

	public String getEngineno() {
		return engineno;
	}

	public void setEngineno(String engineno) {
		this.engineno = engineno;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<CarPictureInfo> getPictures() {
		return pictures;
	}

	/**
	 * Stores the caller's list itself, so later addPicture calls also change that list.
	 */
	public void setPictures(ArrayList<CarPictureInfo> pictures) {
		this.pictures = pictures;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Appends one picture, creating the list when the car has none yet.
	 */
	public void addPicture(CarPictureInfo picture) {
		if (pictures == null) {
			pictures = new ArrayList<CarPictureInfo>();
		}
		pictures.add(picture);
	}
}
