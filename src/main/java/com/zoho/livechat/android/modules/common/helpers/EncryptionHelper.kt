/*
 * Supplies the passphrase for database encryption and keeps it in shared preferences through the
 * common preferences repository. getDatabasePassword reads the stored value. When it is missing or
 * empty, it creates a random 256-bit AES key and uses that key's Base64 text instead. In every
 * case it writes the value back before returning it. All helpers are built when the object is
 * first touched, so the application from the init provider must already exist.
 */
package com.zoho.livechat.android.modules.common.helpers

import android.annotation.SuppressLint
import android.app.Application
import android.os.Build
import android.util.Base64
import com.zoho.livechat.android.modules.commonpreferences.data.repositories.CommonPreferencesRepository
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.GetDataFromSharedPreferencesUseCases
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.SaveDataToSharedPreferencesUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import java.security.SecureRandom
import javax.crypto.KeyGenerator
import kotlin.jvm.JvmStatic

internal object EncryptionHelper {
    /**
     * The !! throws if the application is still null, which makes initialization of the whole
     * object fail.
     */
    private val context: Application = MobilistenInitProvider.application()!!
    private val commonPreferencesRepository = CommonPreferencesRepository.getInstance(context)
    private val saveDataToSharedPreferencesUseCase = SaveDataToSharedPreferencesUseCase(commonPreferencesRepository)
    private val getDataFromSharedPreferencesUseCase = GetDataFromSharedPreferencesUseCases(commonPreferencesRepository)

    @SuppressLint("NewApi")
    private fun generateDatabasePassword(): String {
        // Uses the strong SecureRandom from API 26 (O) onward and the default generator on older
        // versions, hence the NewApi suppression.
        val secureRandom = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            SecureRandom.getInstanceStrong()
        } else SecureRandom()

        val keyGenerator = KeyGenerator.getInstance("AES")
        keyGenerator.init(256, secureRandom)
        val key = keyGenerator.generateKey()

        // The 32 key bytes become a 44-character padded Base64 string, with NO_WRAP keeping out
        // line breaks.
        return Base64.encodeToString(key.encoded, Base64.NO_WRAP)
    }

    // Returns the stored passphrase, generating a new one when none is saved yet
    @JvmStatic
    fun getDatabasePassword(): String {
        var password = getDataFromSharedPreferencesUseCase.getString(com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey.DatabaseEncryptionPassPhrase, null)
        if (password.isNullOrEmpty()) {
            password = generateDatabasePassword()
        }
        // Runs for read values too, so the stored passphrase is rewritten on every call.
        saveDatabasePassword(password)
        return password
    }

    private fun saveDatabasePassword(databasePassword: String) {
        saveDataToSharedPreferencesUseCase.putString(com.zoho.livechat.android.modules.commonpreferences.domain.entities.PreferenceKey.DatabaseEncryptionPassPhrase, databasePassword, true)
    }
}
