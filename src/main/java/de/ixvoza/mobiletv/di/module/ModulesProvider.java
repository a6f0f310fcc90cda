/*
 * Builds the module array used to create the object graph: a single BaseModule wrapping the given
 * helper.
 */
package de.ixvoza.mobiletv.di.module;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class ModulesProvider {

    public static Object[] createModules(OrmLiteSqliteOpenHelper helper) {
        return new Object[]{new BaseModule(helper)};
    }
}
