package com.ap.x.t.d.a.f;

/**
 * A template the network renders ads with: its name, where it is fetched from (url), its md5 and
 * version, its content (data) and the folder its file is kept in (dir).
 */
public class TemplateInfo {
    public String url;
    public String md5;
    public String version;
    public String data;
    public String dir;
    public String name;
}
