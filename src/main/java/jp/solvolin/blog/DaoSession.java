/*
 * Builds a greenDAO session over the given database that owns one DAO for Draft entities. It
 * clones the shared Draft config so this session gets its own identity scope of the requested
 * type.
 */
package jp.solvolin.blog;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig draftDaoConfig;

    private final DraftDao draftDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity-scope cache apart from other sessions built from
        // the same map.
        draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
        draftDaoConfig.initIdentityScope(type);

        draftDao = new DraftDao(draftDaoConfig, this);

        registerDao(Draft.class, draftDao);
    }

    public void clear() {
        draftDaoConfig.getIdentityScope().clear();
    }

    public DraftDao getDraftDao() {
        return draftDao;
    }

}
