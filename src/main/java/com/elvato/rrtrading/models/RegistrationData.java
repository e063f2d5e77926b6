/*
 * Holds the registration form's values between the screen and the task that sends them. Each field
 * has a getter and most have a setter; nothing is checked, trimmed or copied, and every field
 * starts out null except hidden, which starts false. The class does no work of its own, so it
 * requires no field to be filled.
 */
package com.elvato.rrtrading.models;

import android.net.Uri;

import java.util.HashSet;

/**
 * What the user entered on the networking registration screen, sent by RegisterUserTask. code
 * identifies an existing account; the other fields describe a new one. logoUri is the chosen
 * photo, null when there is none.
 */
public class RegistrationData {

    /**
     * How the data was collected: RAW is typed in by the user.
     */
    public enum Type {RAW}

    private String code;
    /**
     * Kept apart from firstName, nameInsertion and lastName; no method here joins or splits them,
     * so each is filled on its own.
     */
    private String name;
    private String email;
    private String company;
    private String position;
    /**
     * Only the Uri is held; the image itself is not read or loaded by this class.
     */
    private Uri logoUri;
    private String firstName;
    private String lastName;
    private String nameInsertion;
    private String title;
    private String address;
    private String phone;
    private String webSite;
    private String sector;
    private String expertise;
    private String about;
    private String password;
    /**
     * Ids of the chosen tags, kept by reference: setTagsIds stores the caller's own set and
     * getTagsIds returns that same set, so adding to it after setting changes what is sent. Null
     * until set, not an empty set.
     */
    private HashSet<Integer> tagsIds;
    /**
     * Primitive, so it reads false until setHidden(true) is called; there is no unset state as
     * there is for the String fields.
     */
    private boolean hidden;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getCompany() {
        return company;
    }

    public String getPosition() {
        return position;
    }

    public Uri getLogoUri() {
        return logoUri;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNameInsertion() {
        return nameInsertion;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getWebSite() {
        return webSite;
    }

    public String getSector() {
        return sector;
    }

    public String getExpertise() {
        return expertise;
    }

    public String getAbout() {
        return about;
    }

    public String getPassword() {
        return password;
    }

    public HashSet<Integer> getTagsIds() {
        return tagsIds;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setLogoUri(Uri logoUri) {
        this.logoUri = logoUri;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNameInsertion(String nameInsertion) {
        this.nameInsertion = nameInsertion;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public void setExpertise(String expertise) {
        this.expertise = expertise;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTagsIds(HashSet<Integer> tagsIds) {
        this.tagsIds = tagsIds;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
