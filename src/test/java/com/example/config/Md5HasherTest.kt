package com.example.config

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The request checksum rests on Md5Hasher; the digests here were computed by Python's hashlib. */
@RunWith(RobolectricTestRunner::class)
class Md5HasherTest {
    @Test
    fun digestsMatchAnotherToolAndKeepLeadingZeros() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", Md5Hasher.md5("hello"))
        assertEquals("0000000018e6137ac2caab16074784a6", Md5Hasher.md5("jk8ssl"))
        assertNull(Md5Hasher.md5(null))
    }
}
