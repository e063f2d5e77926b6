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
    private String name;
    private String email;
    private String company;
    private String position;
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
    private HashSet<Integer> tagsIds;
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
}
