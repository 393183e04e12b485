/*
 * Declares the service contract for batched inserts of UserPartUp records and for rebuilding
 * user-state dictionary entries.
 */
package io.v.nutz.userpartupdate.service;

import io.v.nutz.service.ViService;
import io.v.nutz.userpartupdate.models.UserPartUp;

import java.util.List;

public interface UserPatUpService  extends ViService<UserPartUp> {

    void largeDataInsert(List<UserPartUp> insertList);

    void renewUserState();
}
