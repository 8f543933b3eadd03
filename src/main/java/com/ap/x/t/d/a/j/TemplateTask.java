package com.ap.x.t.d.a.j;

/**
 * A template to bring up to date: its name, where it is fetched from and the md5 it should have.
 */
public class TemplateTask {
    public String name;
    public String url;
    public String md5;
}
