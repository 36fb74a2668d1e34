/*
 * Serializable record of one saved login with getters and setters; equality rests on the username
 * alone.
 */
package com.as.outsource.cosco.remotemonitor.model;

import java.io.Serializable;

/**
 * A saved login: username, password and server type (1 default server, 2 backup). Two models
 * are the same user when their usernames are equal.
 */
public class UserListItemModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String username;
    private String password;
    private int serverType;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserListItemModel)) {
            return false;
        }
        String other = ((UserListItemModel) o).username;
        // Password and server type are ignored, so a list's indexOf or remove, or a set, treats
        // two entries for one username as the same user. Two null usernames are equal.
        return username == null ? other == null : username.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal usernames give equal hashes, and null gives 0.
        return username == null ? 0 : username.hashCode();
    }
}
