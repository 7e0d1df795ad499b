package jp.solvolin.blog_lite.configure;

/**
 * Marks the screen that edits an article (ArticlePostActivity). It declares nothing.
 */
public interface ArticleEditConf {
}
