/*
 * Feeds a ViewPager whose page 0 is a PhotoGridFragment and whose every other page is a
 * PhotoAlbumFragment, each built fresh with the context and ImageLoader given here.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

public  class PhotoPagerAdapter extends FragmentStatePagerAdapter
{
    Context context;
    int count;
    ImageLoader imageLoader;

    public PhotoPagerAdapter(FragmentManager fm, int count, Context context, ImageLoader imageLoader)
    {
        super(fm);
        this.context = context;
        this.count = count;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount ()
    {
        // The count is fixed at construction; positions 1 to count-1 all get an album fragment.
        return count;
    }

    @Override
    public int getItemPosition (Object object)
    {
        // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged
        // instead of keeping cached fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem (int position)
    {
        if (position == 0)
            return new PhotoGridFragment(context, imageLoader);
        else
            return new PhotoAlbumFragment(context, imageLoader);
    }
}
