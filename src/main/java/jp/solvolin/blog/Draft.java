/*
 * Plain holder for one row of the DRAFT table. DraftDao writes the package-private fields directly
 * when reading a row and reads them when binding one, so the getters are the only public access.
 */
package jp.solvolin.blog;

import java.util.Date;

/**
 * Entity of the DRAFT table: one saved article draft. DraftDao reads and writes it.
 */
public class Draft {

    /**
     * Null until the row is inserted; DraftDao.updateKeyAfterInsert then sets it to the SQLite row
     * id.
     */
    Long id;
    String subject;
    String textbody;
    String blog_id;
    String category_id;
    String article_id;
    Date date;

    public Draft(Long id, String subject, String textbody, String blog_id, String category_id, String article_id,
            Date date) {
        this.id = id;
        this.subject = subject;
        this.textbody = textbody;
        this.blog_id = blog_id;
        this.category_id = category_id;
        this.article_id = article_id;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getTextbody() {
        return textbody;
    }

    public String getBlog_id() {
        return blog_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getArticle_id() {
        return article_id;
    }

    public Date getDate() {
        return date;
    }

}
