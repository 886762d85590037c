@file:JvmName("IboRepositoryKt")

package com.dallafen.iboapp.room

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo

import androidx.room.Room

private val launcherCategories =
    arrayOf(Intent.CATEGORY_LEANBACK_LAUNCHER, Intent.CATEGORY_LAUNCHER)

fun getApplications(packageManager: PackageManager): List<ResolveInfo> {
    return launcherCategories.map { launcherCategory ->
        val intent = Intent(Intent.ACTION_MAIN, null).also {
            it.addCategory(launcherCategory)
        }
        // Flags 0 asks for no extra match filtering.
        packageManager.queryIntentActivities(intent, 0)
    }.flatten().let { apps ->
        HashSet<String>()
            .let { addedPackages ->
                ArrayList<ResolveInfo>().also { finalApps ->
                    apps.forEach {
                        // Deduplicates by activity class name, so an activity listed under both
                        // launcher categories appears once; the leanback entry wins because that
                        // category is queried first.
                        if (addedPackages.add(it.activityInfo.name))
                            finalApps.add(it)
                    }
                }
            }
    }
}

private lateinit var repository: IboRepository

fun getRepository(context: Context): IboRepository {
    synchronized(IboRepository) {
        if (!::repository.isInitialized)
            // This builds its own Room instance on the same "ibo_db" file instead of reusing
            // getDatabase, so two database objects can be open together.
            Room.databaseBuilder(
                context.applicationContext,
                IboDatabase::class.java, "ibo_db"
            )
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries().build().let {
                    // The application context is kept so the singleton does not hold an activity
                    // alive.
                    repository = IboRepository(it, context.applicationContext)
                }
    }
    return repository
}

@JvmName("getContextRepository")
fun Context.getRepository(): IboRepository = getRepository(this)
