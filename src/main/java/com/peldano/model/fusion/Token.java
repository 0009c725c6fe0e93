/*
 * Gson model for a token response whose snake_case keys access_token, token_type and expires_in
 * map onto capitalized fields, with expires_in kept as a String rather than a number, and toString
 * printing all three values.
 */
package com.peldano.model.fusion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Token {

    @Expose
    @SerializedName("access_token")
    public String AccessToken;
    @Expose
    @SerializedName("token_type")
    public String TokenType;

    @Expose
    @SerializedName("expires_in")
    public String ExpiresIn;


    @Override
    public String toString() {
        return "Token{" +
                "AccessToken='" + AccessToken + '\'' +
                ", TokenType='" + TokenType + '\'' +
                ", ExpiresIn='" + ExpiresIn + '\'' +
                '}';
    }
}
