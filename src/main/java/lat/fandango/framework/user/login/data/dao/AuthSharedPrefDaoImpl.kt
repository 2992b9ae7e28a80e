/*
 * Stores an AuthSession in a KeyValueStore and reads it back, encrypting each string field with a
 * CryptoManager and storing the int expiry as is. Construction runs in textual order: it loads the
 * native library, builds the CryptoManager from native bytes, then fetches or creates a master key
 * and sets it. saveSession, loadSession and clearSession all go through save, getString and
 * getInt, which resolve storage names through tag.
 */
package lat.fandango.framework.user.login.data.dao

import unnamed.AuthDao
import unnamed.AuthSession
import unnamed.CryptoManager
import unnamed.CryptoManagerImpl
import unnamed.KeyValueStore

class AuthSharedPrefDaoImpl(
    private val preferences: KeyValueStore,
) : AuthDao {

    /**
     * tag does not use the value of accessToken or refreshToken as a storage key; those two
     * entries are stored under names returned by native methods.
     */
    private enum class SessionKey(val value: String) {
        accessToken("value_access_token"),
        refreshToken("value_access_refresh_token"),
        expireTime("value_expire_time"),
        expireDate("value_expire_date"),
    }

    /**
     * This must run before the cryptoManager initializer below, because bValue is a native method
     * and needs the library already loaded.
     */
    init {
        System.loadLibrary("native-lib")
    }

    private val cryptoManager: CryptoManager = CryptoManagerImpl(bValue())

    /**
     * This must follow the cryptoManager property, because getMasterKey may call createKey on it.
     */
    init {
        val masterKey = getMasterKey()
        cryptoManager.setKey(masterKey)
    }

    override fun saveSession(session: AuthSession) {
        save(SessionKey.accessToken, session.accessToken)
        save(SessionKey.refreshToken, session.refreshToken)
        save(SessionKey.expireTime, session.expireTime)
        save(SessionKey.expireDate, session.expireDate)
    }

    override fun loadSession(): AuthSession? {
        val accessToken = getString(SessionKey.accessToken)
        val refreshToken = getString(SessionKey.refreshToken)
        val expireTime = getInt(SessionKey.expireTime)
        val expireDate = getString(SessionKey.expireDate)

        // A session is returned only when all four fields are present. getInt returns 0 for a
        // missing entry, so an expireTime of 0 counts as absent, and a session saved with
        // expireTime 0 loads as null.
        return if (accessToken != null && refreshToken != null && expireTime != 0 && expireDate != null) {
            AuthSession(
                refreshToken = refreshToken,
                accessToken = accessToken,
                expireTime = expireTime,
                expireDate = expireDate,
            )
        } else null
    }

    /** Each entry is written as null, which removes it. */
    override fun clearSession() = SessionKey.values().forEach { save(it, null) }

    private fun getBoolean(key: SessionKey, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(tag(key), defaultValue)
    }

    private fun getInt(key: SessionKey, defaultValue: Int = 0): Int {
        return preferences.getInt(tag(key), defaultValue)
    }

    /**
     * On first use no entry exists under the native name, so a new key is created and stored
     * without encryption. Later constructions read that stored key back, so every instance after
     * the first uses the same key.
     */
    private fun getMasterKey(): String {
        val masterKeyName = masterKey()
        val defaultMasterKey = preferences.getString(masterKeyName, null)
        return if (defaultMasterKey != null) defaultMasterKey else {
            val newMasterKey = cryptoManager.createKey()
            preferences.putString(masterKeyName, newMasterKey)
            newMasterKey
        }
    }

    /**
     * Stored strings are ciphertext and are decrypted before they are returned; defaultValue is
     * returned only when the entry is missing.
     */
    private fun getString(key: SessionKey, defaultValue: String? = null): String? {
        val value = preferences.getString(tag(key), null)
        return if (value != null) {
            cryptoManager.decrypt(value)
        } else defaultValue
    }

    private fun save(key: SessionKey, value: Any?) {
        val tag = tag(key)
        // The branch is chosen by runtime type: a non-null String is encrypted, an Int or Boolean
        // is stored raw, and null falls through to the String? branch, which writes null under the
        // tag. A value of any other type matches no branch, and nothing is written.
        when (value) {
            is String -> {
                val encryptedValue = cryptoManager.encrypt(value)
                preferences.putString(tag, encryptedValue)
            }
            is Int -> preferences.putInt(tag, value)
            is Boolean -> preferences.putBoolean(tag, value)
            is String? -> preferences.putString(tag, null)
        }
    }

    private fun tag(key: SessionKey): String {
        return when (key) {
            SessionKey.accessToken -> accessTokenKey()
            SessionKey.refreshToken -> refreshTokenKey()
            else -> key.value
        }
    }

    private external fun bValue(): ByteArray

    private external fun masterKey(): String
    private external fun accessTokenKey(): String
    private external fun refreshTokenKey(): String
}
