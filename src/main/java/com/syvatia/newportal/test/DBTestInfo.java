/*
 * Serializable bean that records one database test run: a type label, an overall long value, and
 * one long value per step. The steps are obtaining the DataSource and the Connection, then adding,
 * listing, fetching, deleting and counting articles. Callers fill it through the setters and read
 * it back through the getters, and nothing here computes or checks a value.
 */
package com.syvatia.newportal.test;

import java.io.Serializable;

////////////////////////
//
//  测试信息记录
//
// ///////////////////////

public class DBTestInfo implements Serializable {
    String type;

    long all;

    /**
     * Each step value starts at -1, so a step whose setter was never called reads back as -1
     * rather than 0.
     */
    long gDataSource = -1, //获取DataSource
          gConnection = -1, //获取Connection
          addArticle = -1, //增加文章
          selectArticleList = -1, //查询文章列表
          gArticle = -1, //查询文章
          dArticle = -1, //删除文章
          countArticle = -1; //统计文章

    /**
     * Starts type as an empty string so getType does not return null before setType is called; all
     * stays 0.
     */
    public DBTestInfo() {
        type = "";
    }

    public long getAddArticle() {
        return addArticle;
    }

    public long getCountArticle() {
        return countArticle;
    }

    public long getDArticle() {
        return dArticle;
    }

    public long getGArticle() {
        return gArticle;
    }

    public long getGConnection() {
        return gConnection;
    }

    public long getGDataSource() {
        return gDataSource;
    }

    public long getSelectArticleList() {
        return selectArticleList;
    }

    public void setAddArticle(long value) {
        addArticle = value;
    }

    public void setCountArticle(long value) {
        countArticle = value;
    }

    public void setDArticle(long value) {
        dArticle = value;
    }

    public void setGArticle(long value) {
        gArticle = value;
    }

    public void setGConnection(long value) {
        gConnection = value;
    }

    public void setGDataSource(long value) {
        gDataSource = value;
    }

    public void setSelectArticleList(long value) {
        selectArticleList = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    public long getAll() {
        return all;
    }

    public void setAll(long val) {
        all = val;
    }

}
