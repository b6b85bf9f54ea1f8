package lives.movie.albums.photosalbums;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.m;

import d.d.a.b.d_2;

public  class PhotoPagerAdapter extends m
{
    Context context;
    int count;
    d_2 imageLoader;

    public PhotoPagerAdapter(FragmentManager fm, int count, Context context, d_2 imageLoader)
    {
        super(fm);
        this.context = context;
        this.count = count;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount ()
    {
        return count;
    }

    @Override
    public int getItemPosition (Object object)
    {
        // Every page reports POSITION_NONE, so no page keeps its place after a data change.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem (int position)
    {
        // Page 0 is the photo grid, and every other position gets an album fragment.
        if (position == 0)
            return new PhotoGridFragment(context, imageLoader);
        else
            return new PhotoAlbumFragment(context, imageLoader);
    }
}
