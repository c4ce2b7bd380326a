/*
 * Holds the bio text a client sends to set its trainer-card bio, together with the character
 * filter and length cap used to clean it. sanitize keeps only allowed characters, trims the
 * result, then cuts it to MAX_BIO_LENGTH, and the CODEC passes the same cap on both write and
 * read.
 */
package com.dorsalio.deltaclient.network.trainer

import com.dorsalio.deltaclient.util.modResource
import net.minecraft.class_2540
import net.minecraft.class_8710
import net.minecraft.class_9139

/** Client → server. Sets the player's trainer-card bio. */
class UpdateTrainerBioPacket(
    val bio: String,
) : class_8710 {
    override fun method_56479(): class_8710.class_9154<out class_8710> = ID

    companion object {
        // Max length of bio
        const val MAX_BIO_LENGTH = 150

        /**
         * Apart from ASCII letters, digits and space, these are the only characters accepted; the
         * dollar sign is escaped so it is not read as a string template.
         */
        private const val ALLOWED_SYMBOLS = ".,!?'\":;-_()[]/&+=@#%*\$~"
        
        /**
         * Accented or non-Latin letters, emoji, tabs and newlines all return false, because the
         * ranges cover only ASCII.
         */
        fun isAllowedCharacter(ch: Char): Boolean {
            return  (ch in 'a'..'z')|| (ch in 'A'..'Z')|| (ch in '0'..'9')
                    || ch == ' '
                    || ch in ALLOWED_SYMBOLS
        }

        /**
         * Filtering runs before trim, so spaces left at the edges by removed characters still get
         * trimmed; for example, "  Hi 😀 " becomes "Hi". take comes last, so the cap counts only
         * the characters that were kept.
         */
        fun sanitize(text: String): String{
            return text
                .filter{ isAllowedCharacter(it)}
                .trim()
                .take(MAX_BIO_LENGTH)
        }

        val ID: class_8710.class_9154<UpdateTrainerBioPacket> =
            class_8710.class_9154(modResource("c2s_update_trainer_bio"))
        val CODEC: class_9139<class_2540, UpdateTrainerBioPacket> =
            object : class_9139<class_2540, UpdateTrainerBioPacket> {
                override fun encode(
                    buf: class_2540,
                    pkt: UpdateTrainerBioPacket,
                ) {
                    // decode reads with the same MAX_BIO_LENGTH limit, so the two limits must stay
                    // equal.
                    buf.method_10788(pkt.bio, MAX_BIO_LENGTH)
                }

                override fun decode(buf: class_2540): UpdateTrainerBioPacket = UpdateTrainerBioPacket(buf.method_10800(MAX_BIO_LENGTH))
            }
    }
}
