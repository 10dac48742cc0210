package unnamed;

/*
*  A small fixed-size String cache: returns the previously created String when
*  the same characters are seen again in the same slot, otherwise creates and
*  caches a new one.
*/
final class StringPool
{
    private final String[] cache = new String[512];

    public final String intern(char[] charArray, int offset, int length)
    {
        int end = offset + length;
        int idx = 0;
        int i;
        String str = null;

        // Compute the hash of the characters
        for (i = offset; i < end; i++)
        {
            // This uses the 31-multiplier polynomial of String.hashCode. For "ab" it gives
            // 97*31+98 = 3105.
            idx = (idx * 31)+charArray[i];
        }

        // High bits are mixed into the low ones, since only the low 9 bits pick the slot.
        idx ^= idx>>>20^idx>>>12;
        idx ^= idx>>>7^idx>>>4;
        // The mask keeps the index in 0..511 and works only because the cache length is a power of
        // two.
        idx &= cache.length - 1;

        str = cache[idx];

        // Let's avoid costly allocation by only doing it when there's a visible
        // difference
        if (str != null)
        {
            // A slot with equal characters is returned as it is. A collision evicts the older
            // string.
            if (str.length() == length)
            {
                for (i = 0; i < length; i++)
                {
                    if (str.charAt(i) != charArray[offset+i])
                    {
                        // The slot holds a different string: replace it
                        str = new String(charArray, offset, length);
                        // Always cache the newest one
                        cache[idx] = str;
                        break;
                    }
                }
            }
            else
            {
                str = new String(charArray, offset, length);
                cache[idx] = str;
            }
        }
        else
        {
            // Always cache the newest one
            str = new String(charArray, offset, length);
            cache[idx] = str;
        }
        return str;
    }
}
