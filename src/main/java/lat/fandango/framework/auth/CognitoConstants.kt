/*
 * Builds the Cognito sign-in configuration as JSON text for the auth client. The init block loads
 * the native library, then the client id and secret are read from it and spliced, with the region
 * and scopes, into awsConfiguration. devAwsConfiguration is a fixed JSON block that shares only
 * the region. Kotlin runs an object's initializers in source order, so the loadLibrary call must
 * stay above the properties that call the external functions.
 */
package lat.fandango.framework.auth

import com.amazonaws.regions.Regions

object CognitoConstants {
    const val userPoolId = "USER_POOL_ID"
    const val webDomain = "auth.example"
    /**
     * Joined between scopes inside the literal quotes of the Scopes array, so arrayOf("openid",
     * "email") becomes ["openid","email"], a valid JSON string array.
     */
    const val scopeSeparator = "\",\""

    // Client credentials are supplied by the bundled native library.
    private external fun getClientId(isDebugBuild: Boolean): String
    private external fun getClientSecret(isDebugBuild: Boolean): String
    init {
        System.loadLibrary("native-lib")
    }

    /**
     * Passes false, so the non-debug credentials are the ones requested; each value is read once,
     * when the object is first accessed.
     */
    val clientId = getClientId(false)
    val clientSecret = getClientSecret(false)
    /**
     * Falls back to an empty string if the enum yields no name, so the template gets "" rather
     * than the text null.
     */
    val region = Regions.US_WEST_2.getName() ?: ""
    val scopes = arrayOf("openid", "email", "profile", "aws.cognito.signin.user.admin")
    val awsConfiguration = """
        {
            "CognitoUserPool": {
                "Default": {
                    "PoolId": "USER_POOL_ID",
                    "AppClientId": "$clientId",
                    "AppClientSecret": "$clientSecret",
                    "Region": "$region"
                }
            },
            "Auth": {
                "Default": {
                    "authenticationFlowType": "CUSTOM_AUTH",
                     "OAuth": {
                        "WebDomain": "auth.example",
                        "AppClientId": "$clientId",
                        "AppClientSecret": "$clientSecret",
                        "SignInRedirectURI": "exampleauth://signin",
                        "SignOutRedirectURI": "exampleauth://signout",
                        "Scopes": ["${scopes.joinToString(scopeSeparator)}"]
                    }
                }
            }
        }""".trimIndent()

    val devAwsConfiguration = """
        {
            "CognitoUserPool": {
                "Default": {
                    "PoolId": "DEV_USER_POOL_ID",
                    "AppClientId": "DEV_APP_CLIENT_ID",
                    "AppClientSecret": "DEV_APP_CLIENT_SECRET",
                    "Region": "$region"
                }
            },
            "Auth": {
                "Default": {
                    "authenticationFlowType": "CUSTOM_AUTH",
                     "OAuth": {
                        "WebDomain": "dev-auth.example",
                        "AppClientId": "DEV_APP_CLIENT_ID",
                        "AppClientSecret": "DEV_APP_CLIENT_SECRET",
                        "SignInRedirectURI": "exampleauth://signin",
                        "SignOutRedirectURI": "exampleauth://signout",
                        "Scopes": ["openid", "email", "profile", "aws.cognito.signin.user.admin"]
                    }
                }
            }
        }""".trimIndent()
}
