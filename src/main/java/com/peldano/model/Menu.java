/*
 * Menu entry that can nest child entries in its menu list, and that can travel both as a Parcel
 * and through Java serialization. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and it recurses into children through CREATOR.
 */
package com.peldano.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Menu implements Parcelable,Serializable {
    public String title;
    public String image_identifier;
    public Integer functionality_type;
    public String disabled;
    public String link;
    public ArrayList<Menu> menu;

    public Menu(String title,String image_identifier,Integer functionality_type){
        this.title=title;
        this.image_identifier=image_identifier;
        this.functionality_type=functionality_type;
    }

    protected Menu(Parcel in) {
        title = in.readString();
        image_identifier = in.readString();
        // readValue pairs with writeValue so that a null functionality_type survives the round
        // trip, which a plain int write could not carry.
        functionality_type = (Integer) in.readValue(Integer.class.getClassLoader());
        disabled = in.readString();
        link=in.readString();
        menu=in.createTypedArrayList(Menu.CREATOR);
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image_identifier);
        dest.writeValue(functionality_type);
        dest.writeString(disabled);
        dest.writeString(link);
        // Writes each child through its own writeToParcel; the parcel constructor rebuilds them
        // with createTypedArrayList and CREATOR.
        dest.writeTypedList(menu);
    }
}
