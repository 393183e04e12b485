package io.v.nutz;

import org.nutz.mvc.annotation.Encoding;
import org.nutz.mvc.annotation.IocBy;
import org.nutz.mvc.annotation.Modules;

/**
 * 主模块：扫描 io.v.nutz 下的模块，Ioc 来自 ioc/ 下的 js 文件与 io.v.nutz 下的注解 bean，*tx 提供 @Aop 用的事务拦截器
 */
@Modules(packages = "io.v.nutz")
@IocBy(args = {"*js", "ioc/", "*anno", "io.v.nutz", "*tx"})
@Encoding(input = "UTF-8", output = "UTF-8")
public class MainModule {
}
