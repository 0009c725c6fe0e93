/*
 * Serializable wrapper around a public list of Notification entries.
 */
package com.peldano.model.notifications;

import java.io.Serializable;
import java.util.List;

public class Notifications implements Serializable {

    public List<Notification> notifications;

}
