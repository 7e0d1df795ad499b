package jp.solvolin.blog_lite.api.response;

import jp.solvolin.blog_lite.api.BlogAPIResponsePOJO;

public class CategoryNew extends BlogAPIResponsePOJO{
    /**
     * This field is typed CategoryList.Response, so it exposes category_list and the default
     * category fields.
     */
    public CategoryList.Response response;

    public class Response{
        public String id;
    }
}
