/*
 * Stand-in for the framework's Result class, which no registry serves: only Result.error, which
 * renders as JSON with a non-zero code and the message.
 */
package cn.wizzer.framework.base;

public class Result {

    private int code;

    private String msg;

    public static Result error(String msg) {
        Result result = new Result();
        result.code = 1;
        result.msg = msg;
        return result;
    }
}
