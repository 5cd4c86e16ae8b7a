/*
 * Derives 32-byte keys from a secret with scrypt, wrapped in an Applicative effect. generateSalt
 * makes a random 16-byte salt for SCryptParams, and make fixes that salt, so equal secrets under
 * one instance give equal keys.
 */
package xyz.dranedex.crypto.encryption.kdf

import cats.Applicative
import org.bouncycastle.crypto.generators.{SCrypt => BouncyCastleSCrypt}

import java.security.SecureRandom

trait SCrypt[F[_]] {
  def deriveKey(secret: Array[Byte]): F[Array[Byte]]
}

object SCrypt {
  final case class SCryptParams(salt: Array[Byte])

  val CostN = 16384
  val BlockSizeR = 8
  val ParallelizationP = 1
  val KeyLength = 32
  val SaltLength = 16

  private val random = new SecureRandom()

  def generateSalt: Array[Byte] = {
    val salt = new Array[Byte](SaltLength)
    random.nextBytes(salt)
    salt
  }

  def make[F[_]: Applicative](params: SCryptParams): F[SCrypt[F]] =
    Applicative[F].pure(new SCrypt[F] {
      def deriveKey(secret: Array[Byte]): F[Array[Byte]] =
        // pure takes its argument strictly, so the scrypt work runs when deriveKey is called, not
        // when the returned F is run.
        Applicative[F].pure(
          BouncyCastleSCrypt.generate(secret, params.salt, CostN, BlockSizeR, ParallelizationP, KeyLength))
    })
}
