/*
 * Holds the text, contacts, social handles, image reference and Twitter action of one item so they
 * can travel between screens as a Serializable. The two constructors differ only in how the image
 * is referenced: by an ImageModel's id or by a URL. Everything else is filled in afterwards
 * through setters. imageUri is transient, so any copy made by Java serialization has it null until
 * it is set again.
 */
package com.elvato.rrtrading.sharing;

import android.net.Uri;

import com.elvato.rrtrading.models.mainmodels.ImageModel;

import java.io.Serializable;

/**
 * What a details screen hands to ShareActivity (Intent extra "message_object"): the item's texts
 * and contacts, and its image by id.
 */
public class ObjectToShare implements Serializable {

	/**
	 * A fixed id keeps deserialization from failing on a mismatch of computed ids after compatible
	 * changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The kind of item shared, when the sharing differs by kind.
	 */
	public enum Entity {
		NEWS
	}

	/**
	 * title, fullInfo, linkUrl and subject are set only by the constructors; no setter changes
	 * them later.
	 */
	private String title;
	private String fullInfo;
	private String briefInfo;
	private String linkUrl;
	private String subject;
	/**
	 * -1 means no image id; only the ImageModel constructor with a non-null image replaces it.
	 */
	private int imageId = -1;
	private String imageUrl;
	// A Uri is not serializable; it is set by ShareActivity once the image file is prepared.
	private transient Uri imageUri;

	private Entity entity;
	private String date;
	private String time;
	private String location;
	private String address;
	private String email;
	private String phone;
	private String contactPerson;
	private String price;
	private String pdfUrl;
	private String webSite2;
	private String webSite3;
	private String linkedId;
	private String twitter;
	private String facebook;

	/**
	 * Must itself be serializable, or serializing an object with a non-null action throws
	 * NotSerializableException.
	 */
	private TwitterModel.TwitterAction twitterAction;
	private String twitterStatusId;

	/**
	 * A null image leaves the image id at -1 (no image).
	 */
	public ObjectToShare(String title, String fullInfo, String linkUrl, String subject, ImageModel image) {
		this.title = title;
		this.fullInfo = fullInfo;
		this.linkUrl = linkUrl;
		this.subject = subject;
		// Only the int id is kept, so later changes to the ImageModel do not reach this object.
		if (image != null) {
			this.imageId = image.getId();
		}
	}

	/**
	 * For items whose image is known only by its URL (may be empty).
	 */
	public ObjectToShare(String title, String fullInfo, String linkUrl, String subject, String imageUrl) {
		this.title = title;
		this.fullInfo = fullInfo;
		this.linkUrl = linkUrl;
		this.subject = subject;
		// imageId stays -1 here, so callers can tell this kind of image reference from the other
		// by imageId and imageUrl.
		this.imageUrl = imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getFullInfo() {
		return fullInfo;
	}

	public String getBriefInfo() {
		return briefInfo;
	}

	public void setBriefInfo(String briefInfo) {
		this.briefInfo = briefInfo;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public int getImageId() {
		return imageId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Uri getImageUri() {
		return imageUri;
	}

	/**
	 * Needed again after the object has been deserialized, because the transient field comes back
	 * null.
	 */
	public void setImageUri(Uri imageUri) {
		this.imageUri = imageUri;
	}

	public void setEntity(Entity entity) {
		this.entity = entity;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = pdfUrl;
	}

	public void setWebSite2(String webSite2) {
		this.webSite2 = webSite2;
	}

	public void setWebSite3(String webSite3) {
		this.webSite3 = webSite3;
	}

	public String getLinkedId() {
		return linkedId;
	}

	public void setLinkedId(String linkedId) {
		this.linkedId = linkedId;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public TwitterModel.TwitterAction getTwitterAction() {
		return twitterAction;
	}

	public void setTwitterAction(TwitterModel.TwitterAction twitterAction) {
		this.twitterAction = twitterAction;
	}

	public String getTwitterStatusId() {
		return twitterStatusId;
	}

	public void setTwitterStatusId(String twitterStatusId) {
		this.twitterStatusId = twitterStatusId;
	}
}
