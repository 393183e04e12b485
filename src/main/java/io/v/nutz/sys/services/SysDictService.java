/*
 * Dictionary service: the ViService operations bound to Sys_dict.
 */
package io.v.nutz.sys.services;

import io.v.nutz.service.ViService;
import io.v.nutz.sys.models.Sys_dict;

public interface SysDictService extends ViService<Sys_dict> {
}
