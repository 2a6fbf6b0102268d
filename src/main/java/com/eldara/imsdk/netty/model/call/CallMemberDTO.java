/*
 * Plain data for one call participant, with a getter and setter for each field.
 */
package com.eldara.imsdk.netty.model.call;

import java.util.Objects;

/** A participant of a group call; two are the same participant when their ids are equal. */
public class CallMemberDTO {

    private String id;
    private String name;
    private String avatar;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    @Override
    public boolean equals(Object other) {
        // Only id counts: name and avatar are ignored, and two members with null ids are equal,
        // since Objects.equals treats two nulls as equal. hashCode hashes the same id, so a
        // HashSet keeps one entry per id.
        return other instanceof CallMemberDTO && Objects.equals(id, ((CallMemberDTO) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
