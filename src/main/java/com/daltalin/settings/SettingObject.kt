package com.daltalin.settings

import android.content.Context
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Field
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.util.concurrent.CopyOnWriteArrayList
import unnamed.PossibleIntegers
import unnamed.PreferenceOption
import unnamed.PrefsStore

/**
 * The app's settings: the root, made with a context, lists every setting found in the
 * [PreferenceOption] members of the objects and classes added to it; each setting is a
 * SettingObject too, with its [key] ("path.name"), type, default and possible values. Values are
 * stored in the "settings" preferences under the key; storing one tells the root's listeners.
 */
class SettingObject private constructor(
    private val context: Context,
    private val root: SettingObject?,
    val key: String,
    val type: Class<*>?,
    val defaultValue: Any?,
    val possibleValues: List<Any>,
    val pos: Int
) {

    interface OnSettingChangedListener {
        fun onSettingChanged(setting: SettingObject)
    }

    /**
     * The root has no key, type or default and no root of its own. Only the root's store and
     * listeners are used.
     */
    constructor(context: Context) : this(context, null, "", null, null, emptyList(), 0)

    /**
     * Lazy, so the preferences open on first use. Only the root's store is ever opened.
     */
    private val store by lazy { PrefsStore(context, "settings") }

    /**
     * Copy-on-write, so settings and listeners may be added while being iterated, e.g. from within
     * onSettingChanged.
     */
    private val settings = CopyOnWriteArrayList<SettingObject>()

    private val listeners = CopyOnWriteArrayList<OnSettingChangedListener>()

    /** The part of the key before the name: the group the setting is shown in. */
    val path: String
        get() = key.substringBeforeLast('.', "")

    val name: String
        get() = key.substringAfterLast('.')

    val children: List<SettingObject>
        get() = settings.sortedWith(compareBy({ it.path }, { it.pos }, { it.name }))

    fun addListener(listener: OnSettingChangedListener) {
        listeners.add(listener)
    }

    /** Adds the settings of [obj]'s class. */
    fun addSettings(obj: Any) {
        addSettingClass(obj.javaClass)
    }

    /** Adds the settings of [cls] and its superclasses; a key already listed is kept once. */
    fun addSettingClass(cls: Class<*>) {
        for (member in settingMembers(cls)) {
            val key = keyOf(member) ?: continue
            // The first member found for a key wins; settingMembers lists a subclass before its
            // superclasses.
            if (find(key) != null) continue
            val option = (member as AccessibleObject).getAnnotation(PreferenceOption::class.java)
            val type = valueType(member) ?: continue
            val default: Any = when (type) {
                java.lang.Boolean::class.java -> option.defaultBoolean
                java.lang.Integer::class.java -> option.defaultInteger
                else -> option.defaultString
            }
            val possible = (member as AccessibleObject).getAnnotation(PossibleIntegers::class.java)?.let {
                // For Integer settings the integer list is taken; Boolean and String settings take
                // possibleStrings.
                if (type == java.lang.Integer::class.java) it.possibleIntegers.toList() else it.possibleStrings.toList()
            } ?: emptyList()
            settings.add(SettingObject(context, this, key, type, default, possible, option.pos))
        }
    }

    /** True once every listed setting has a stored value. */
    fun isConfigured(): Boolean = settings.all { it.isStored() }

    fun find(key: String): SettingObject? = settings.firstOrNull { it.key == key }

    /** The stored value, or the default while none is stored. */
    fun getValue(): Any? {
        // Only settings made by addSettingClass have a root; on the root itself this returns null.
        val store = (root ?: return null).store
        return when (type) {
            java.lang.Boolean::class.java -> store.getBoolean(key, defaultValue as Boolean)
            java.lang.Integer::class.java -> store.getInt(key, defaultValue as Int)
            else -> store.getString(key, defaultValue as String)
        }
    }

    /**
     * False on the root, which has no root of its own.
     */
    fun isStored(): Boolean = root?.store?.contains(key) ?: false

    /** Stores [value] and tells the listeners of the root. */
    fun setValue(value: Any) {
        val root = root ?: return
        // The store call follows the value's class. Anything other than Boolean or Int is stored
        // as its toString().
        when (value) {
            is Boolean -> root.store.putBoolean(key, value)
            is Int -> root.store.putInt(key, value)
            else -> root.store.putString(key, value.toString())
        }
        // Saved before the listeners run, so they read the new value.
        root.store.save()
        for (listener in root.listeners) listener.onSettingChanged(this)
    }

    /** Stores the shown value of every setting that has none yet. */
    fun storeDefaults() {
        // Only missing keys are written and stored values are kept; one save covers them all.
        for (setting in settings) {
            if (!setting.isStored()) {
                when (val value = setting.defaultValue) {
                    is Boolean -> store.putBoolean(setting.key, value)
                    is Int -> store.putInt(setting.key, value)
                    else -> store.putString(setting.key, value.toString())
                }
            }
        }
        store.save()
    }

    companion object {

        /**
         * The [PreferenceOption] methods and fields of [cls] and its superclasses (up to the
         * framework's), a method overridden in a subclass counted once, as the subclass marks it.
         */
        @JvmStatic
        fun settingMembers(cls: Class<*>): List<Member> {
            val members = ArrayList<Member>()
            val signatures = HashSet<String>()
            var c: Class<*>? = cls
            // Stops at the first class whose name starts with "android.", "androidx." or "java.".
            while (c != null && !c.name.startsWith("android.") && !c.name.startsWith("androidx.") && !c.name.startsWith("java.")) {
                for (method in c.declaredMethods) {
                    // The signature is recorded even for unannotated methods, so an unannotated
                    // override hides an annotated superclass method.
                    if (!signatures.add(method.name + method.parameterTypes.contentToString())) continue
                    // Only one-parameter methods count, since the parameter gives the value type.
                    if (method.isAnnotationPresent(PreferenceOption::class.java) && method.parameterTypes.size == 1) members.add(method)
                }
                for (field in c.declaredFields) {
                    if (field.isAnnotationPresent(PreferenceOption::class.java)) members.add(field)
                }
                c = c.superclass
            }
            return members
        }

        /** "path.name": the name is the annotation's, else the member's without a leading "set". */
        @JvmStatic
        fun keyOf(member: Member): String? {
            val option = (member as AccessibleObject).getAnnotation(PreferenceOption::class.java) ?: return null
            val name = option.name.ifEmpty {
                val n = member.name
                // E.g. setFontSize gives "FontSize", while "settle" is kept whole because 't' is
                // not upper case.
                if (n.length > 3 && n.startsWith("set") && n[3].isUpperCase()) n.substring(3) else n
            }
            // E.g. path "editor" and name "FontSize" give the key "editor.FontSize".
            return if (option.path.isEmpty()) name else "${option.path}.$name"
        }

        /** The boxed type of the value the member takes: Boolean, Integer or String. */
        @JvmStatic
        fun valueType(member: Member): Class<*>? {
            val type = when (member) {
                is Method -> member.parameterTypes[0]
                is Field -> member.type
                else -> return null
            }
            return when (type) {
                // Primitive and boxed forms map to the boxed class so type checks compare one
                // class. Any other type gives null, and addSettingClass skips the member.
                java.lang.Boolean.TYPE, java.lang.Boolean::class.java -> java.lang.Boolean::class.java
                Integer.TYPE, java.lang.Integer::class.java -> java.lang.Integer::class.java
                String::class.java -> String::class.java
                else -> null
            }
        }
    }
}
