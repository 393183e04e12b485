/*
 * Prepares an HTTP response so that the body written next downloads as an Excel file.
 */
package io.v.nutz.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletResponse;

public class ViTool {

    /**
     * 设置 Excel 下载的响应头，文件名按 UTF-8 做 URL 编码
     */
    public static void excelResponse(HttpServletResponse response, String fileName) throws UnsupportedEncodingException {
        response.setContentType("application/vnd.ms-excel");
        // URL-encoding keeps non-ASCII names such as 人员名单.xls valid in the header; spaces become
        // +.
        response.setHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(fileName, "UTF-8"));
    }
}
