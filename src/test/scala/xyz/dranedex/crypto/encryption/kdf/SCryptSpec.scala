/*
 * Property tests for the scrypt key derivation, run with cats Id so each call gives its result
 * directly. Each test builds SCryptParams from a salt, creates a deriver with SCrypt.make, derives
 * keys from byte secrets and compares the byte arrays. They check three things: derivation repeats
 * exactly, a change of salt or secret changes the key, and a fixed salt and secret give a fixed
 * known key.
 */
package xyz.dranedex.crypto.encryption.kdf

import cats.Id
import org.scalatest.matchers.should.Matchers
import org.scalatest.propspec.AnyPropSpec
import org.scalatestplus.scalacheck.ScalaCheckDrivenPropertyChecks
import xyz.dranedex.crypto.encryption.kdf.SCrypt.SCryptParams

import java.util

class SCryptSpec extends AnyPropSpec with ScalaCheckDrivenPropertyChecks with Matchers {
  /**
   * Id[A] is just A, so deriveKey returns plain byte arrays that can be compared at once.
   */
  type F[A] = Id[A]

  property("verify the same parameters (salt) and the same secret create the same key") {
    // given
    val params = SCryptParams(SCrypt.generateSalt)

    // when
    val sCrypt = SCrypt.make[F](params)
    val secret = "secret".getBytes()

    // The same instance is called twice, so the test fails if derivation keeps any state between
    // calls.
    val derivedKey1 = sCrypt.deriveKey(secret)
    val derivedKey2 = sCrypt.deriveKey(secret)

    // then
    util.Arrays.equals(derivedKey1, derivedKey2) shouldBe true
  }

  property("verify different parameters (salt) for the same secret creates different keys") {
    // given
    val params1 = SCryptParams(SCrypt.generateSalt)
    // A chance repeat of the random salt would make this test fail, so the loop draws again until
    // the salts differ.
    var params2 = SCryptParams(SCrypt.generateSalt)
    while (params2.salt.sameElements(params1.salt))
      params2 = SCryptParams(SCrypt.generateSalt)

    // when
    val sCrypt1 = SCrypt.make[F](params1)
    val sCrypt2 = SCrypt.make[F](params2)

    val secret = "secret".getBytes()
    val derivedKey1 = sCrypt1.deriveKey(secret)
    val derivedKey2 = sCrypt2.deriveKey(secret)

    // then
    util.Arrays.equals(derivedKey1, derivedKey2) should not be true
  }

  property("verify different secrets for the same parameters (salt) creates different keys") {
    // given
    val params = SCryptParams(SCrypt.generateSalt)

    // when
    val sCrypt = SCrypt.make[F](params)

    val secret1 = "secret".getBytes()
    // padTo adds 86 zero bytes to the 14-byte string, giving 100 bytes, so the secrets differ in
    // both content and length.
    val secret2 = "another-secret".getBytes().padTo(100, 0.toByte)
    val derivedKey1 = sCrypt.deriveKey(secret1)
    val derivedKey2 = sCrypt.deriveKey(secret2)

    // then
    util.Arrays.equals(derivedKey1, derivedKey2) should not be true
  }

  property("verify the key is the scrypt key of the RFC 7914 test vector") {
    // given
    val params = SCryptParams("SodiumChloride".getBytes("US-ASCII"))

    // when
    val sCrypt = SCrypt.make[F](params)
    // The hex string below has 64 characters, two per byte, so this key must be exactly 32 bytes
    // long.
    val derivedKey = sCrypt.deriveKey("pleaseletmein".getBytes("US-ASCII"))

    // then
    derivedKey.map("%02x".format(_)).mkString shouldBe
      "7023bdcb3afd7348461c06cd81fd38ebfda8fbba904f8e3ea9b543f6545da1f2"
  }
}
