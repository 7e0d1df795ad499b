/*
 * Reads public static fields by name at run time through reflection, either from a class nested in
 * R that is picked by its simple name, or from any class the caller passes in. Every failure to
 * look up, access or cast a field is rethrown wrapped in a RuntimeException, so a missing name
 * throws instead of returning null.
 */
package jp.solvolin.blog_lite.framework.utility;

import jp.solvolin.blog_lite.R;

/**
 * Androidの自動生成されるR.javaを簡単にアクセスするためのクラスです。
 *
 *
 */
public class R_Util
{
    private final Class<?>  R_class = R.class;

    private final Class<?> getClass_R_inner(final String resourceType) {
        try {
            // Nested classes are addressed as Outer$Inner, so resourceType "id" loads R$id.
            return Class.forName(this.R_class.getCanonicalName() + "$" + resourceType);
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public final Object staticFieldReflection(final Class<?> klazz, final String fieldname) {
        try {
            return klazz.getField(fieldname).get(null);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 普通の Int 代入のRのオブジェクトのためのReflection
     *
     * @param resourceType
     * @param name
     * @return
     */
    public final Integer R_reflection(final String resourceType, final String name) {
        try {
            final Class<?> c = this.getClass_R_inner(resourceType);
            // A field that does not hold an Integer fails the cast with ClassCastException, which
            // is wrapped like the other failures.
            return (Integer) c.getField(name).get(null);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Rのオブジェクトからのid取得
     *
     * @param name
     * @return
     */
    public final Integer getR_id(final String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

}
